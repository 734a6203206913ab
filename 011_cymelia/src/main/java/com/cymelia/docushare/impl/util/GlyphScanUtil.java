/*
 * Places image files and an XML control file describing them in a watch directory read from the
 * ingester configuration, and reads such control files back. Every add path calls initConfig,
 * which queries the ingester service for the GlyphScan socket settings and the server for the
 * admin handle. The control document is then built in a fixed order by createConfig, addError,
 * addDefaults, addProperties and addFileToConfig. saveConfig writes it under a ._xml name and only
 * then renames it to .xml, while getters such as getImageFileNames, getProperties and getDefaults
 * read the same layout back. A second group stores, reads and removes a hidden per-object property
 * holding a cover sheet token and creation time separated by a colon, and getMessage and
 * getDateFormat look up strings in a resource bundle named after this class.
 */
package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * GlyphScanUtil - utilities helping with glyph scan file processing.
 */
public class GlyphScanUtil {

    /**
     * Element and attribute names of the control file; addFileToConfig, addDefaults, addError and
     * addProperties write them, and the public getters read them back under the same names.
     */
    static public final String IMAGE_ELEMENT = "image";
    static public final String FILES = "files";
    
    static public final String OWNER = "owner";
    static public final String POLICY = "policy";
    static public final String HANDLE = "handle";
    
    static public final String PROPERTIES_ELEMENT = "properties";
    static public final String UNIQUE_ID_ATTRIBUTE = "name";
    
    static public final String DEFAULTCONTAINER_ELEMENT = "defaultlocation";
    static public final String ERRORCONTAINER_ELEMENT = "errorlocation";
    static final public String DEFAULT_USER_ELEMENT = "default_user";
    
    /**
     * Name of the hidden instance property whose value the cover sheet methods split at the first
     * colon, e.g. "abc:123" gives token "abc" and creation time "123".
     */
    static public final String VALIDATION_INSTANCE_NAME = "DS_GS_VALIDATION";
    
    static public final String POLICY_KEEP = "policy_keep";
    static public final String POLICY_DELETE = "policy_delete";
    
    /**
     * One outputter shared by saveConfig and both dump methods, using JDOM's default output
     * format.
     */
    private static XMLOutputter xmlOutputter  = new XMLOutputter();
    
  private static String watchdir = "watchDir";

  /**
   * Cached form size: initConfig fills it only while it is null, and setFormPaperSize reads it and
   * may set it to "letter", so after the first successful lookup the configured value is not read
   * again.
   */
  static String defaultFormSize = null;

    
    /**
     * When true, the add methods and initConfig print progress lines to standard output; test sets
     * it only for the length of its own run.
     */
    static boolean debug = false;
    /**
     * addFiles - add the stream as one file to the glyph scan watch
     * directory, with the admin user as the default owner.
     * The watchDir argument is not used; the watch directory is
     * taken from the ingester configuration.
     */
    public static void addFiles(HashMap properties, InputStream image, String mimeType, File watchDir) 
	  throws DSException 
    
    {    
    		try
    		{
		    	    // The server address is resolved from system properties only to obtain the
		    	    // admin handle as default owner; error container, default container and policy
		    	    // stay null, so the control file gets an empty errorlocation and an owner-only
		    	    // defaultlocation.
		    	    ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());    
		          String rmiName = serviceLocator.getAddress("DSServer",0);
		          DSFactorySpiImpl factory = new DSFactorySpiImpl();
		          DSServer server = factory.createServer(rmiName);
		          
		          addFile(properties, image, mimeType, server.admin_handle(),(DSHandle) null,(DSHandle) null,(String) null);
		
    		}
		catch(Exception e) {
		    // Any failure, including a DSException already raised by addFile, is printed and
		    // wrapped again under the generic message.
		    e.printStackTrace();
		    throw new DSException("Unexpected Exception",e);
		}  
            
    }

    /**
     * addFiles - another version of the main add files operation
     * properties are a map of metadata; the admin user is the
     * default owner.
     */
    public static void addFiles(Map properties, InputStream image, String mimeType) 
	  throws DSException 
    
    {    
    		try
    		{
		    	    // Same server lookup as the HashMap overload; only the declared map type
		    	    // differs.
		    	    ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());    
		          String rmiName = serviceLocator.getAddress("DSServer",0);
		          DSFactorySpiImpl factory = new DSFactorySpiImpl();
		          DSServer server = factory.createServer(rmiName);
		          
		          addFile(properties, image, mimeType, server.admin_handle(),(DSHandle) null,(DSHandle) null,(String) null);
		
    		}
		catch(Exception e) {
		    e.printStackTrace();
		    throw new DSException("Unexpected Exception",e);
		}  
            
    }
    
    /**
     * addFiles - another version of the main add files operation
     * properties are an XML document whose root children hold the
     * metadata; the admin user is the default owner.
     */
    public static void addFiles(String properties, InputStream image, String mimeType) 
	  throws DSException 
    
    {    
    		try
    		{
		    	    ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());    
		          String rmiName = serviceLocator.getAddress("DSServer",0);
		          DSFactorySpiImpl factory = new DSFactorySpiImpl();
		          DSServer server = factory.createServer(rmiName);
		          // The string must parse as XML, and each child of its root becomes one property
		          // named after the element, e.g. <p><title>Scan</title></p> gives title=Scan.
		          Document propsDoc = JDOMUtil.jdomParse(properties);
		          addFile(getProperties(propsDoc), image, mimeType, server.admin_handle(),(DSHandle) null,(DSHandle) null,(String) null);
		
    		}
		catch(Exception e) {
		    e.printStackTrace();
		    throw new DSException("Unexpected Exception",e);
		}  
            
    }
    
    /**
     * addFiles - add the named files with the admin user as owner and
     * the scan collection, if one is set, as the default location.
     */
    public static void addFiles(HashMap properties, String[] fileNames) 
	  throws DSException 
    
    {    
    	
    	try
		{
		        // Loads the scan class by reflection and calls its static no-argument
		        // getCollectionHandle; a null result leaves the default container unset.
		        Class cl = Class.forName("com.cymelia.docushare.scan.ScanUtil");
		        Method m = cl.getMethod("getCollectionHandle", null);
		        String scanCollectionHandle =  (String) m.invoke(null, null);
			    
		        DSHandle schdl = null;
		        if(scanCollectionHandle != null)
			    	schdl = new DSHandle(scanCollectionHandle);
		        ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());    
		          String rmiName = serviceLocator.getAddress("DSServer",0);
		          DSFactorySpiImpl factory = new DSFactorySpiImpl();
		          DSServer server = factory.createServer(rmiName);
		          
		        // The admin handle is passed explicitly, so the admin fallback inside the
		        // six-argument addFiles does not come into play.
		        addFiles(properties, fileNames, server.admin_handle(),schdl,null,null);
		
		}
		catch (ClassNotFoundException cnfe)
		{
			// Each reflective failure is wrapped with its own localized message; any other
			// exception gets the generic message.
			throw new DSException( cnfe.getLocalizedMessage(), cnfe );
		}
		catch (NoSuchMethodException nsme)
		{
			throw new DSException( nsme.getLocalizedMessage(), nsme );
		}
		catch (IllegalAccessException iae)
		{
			throw new DSException( iae.getLocalizedMessage(), iae );
		}
		catch (InvocationTargetException ite)
		{
			throw new DSException( ite.getLocalizedMessage(), ite );
		}
    	catch(Exception e) {
    		throw new DSException("Unexpected Exception",e);
    	}

            
    }    
    
    
    /**
     * addFile - copy the stream into the watch directory and write
     * a control file for it.
     */    
    public static void addFile(Map properties, InputStream file, String mimeType, 
            DSHandle defUser, DSHandle defContainner,
            DSHandle ERRContainner, String errorPolicy)
            throws DSException {
      
        try {
          // initConfig contacts the ingester service and the server on every call; its "watch"
          // entry is the directory for both the image and the control file.
          Map configData = initConfig();
          File watchDir =  (File) configData.get("watch");  
                                     
          // The control file starts with the ._xml suffix; watcherXML is its final .xml name,
          // which is also stored as the root's name attribute.
          File tempFile = getTempFile(watchDir); // get the control file
          String watcherXML = getXMLFileName(tempFile, watchDir);
          Document config = createConfig(watcherXML);

          // This order fixes the child order in the control file: errorlocation, defaultlocation,
          // properties, then image.
          addError(config, ERRContainner, errorPolicy);              
          // Unlike the file-name variant, a null defUser is not replaced by the admin handle here,
          // so no owner element is written.
          addDefaults(config, defUser, defContainner);   

          addProperties(properties, config);

          // The image gets a unique name of GSS, generated digits and the MIME subtype suffix,
          // e.g. application/pdf gives GSS<digits>.pdf.
          File nfile = File.createTempFile("GSS", getExtensionFromMimeType(mimeType), watchDir);
          
          // The stream is read to its end but not closed; the caller keeps ownership of it.
          copy(file, nfile);
          
          addFileToConfig(config, nfile);

          // Runs last because the control file becomes visible as .xml only when saved, after
          // every file entry has been added.
          saveConfig(config, tempFile, watchDir, watcherXML);

        }
        catch(FileNotFoundException fnfe) {
          throw new DSException(fnfe.getMessage(),fnfe);
        }
        catch (IOException ioe) {
            System.out.println("Caught " + ioe);
            ioe.printStackTrace();
            throw new DSException(ioe.getMessage(),ioe);
        }
    }
 
    
    /**
     * addFiles - add all of the files given using the default  
     * location and user
     */        
    public static void addFiles(Map properties, String[] fileNames, 
                                DSHandle defUser, DSHandle defContainner,
                                DSHandle ERRContainner, String errorPolicy)
            throws DSException {
      
        FileInputStream is = null;
        File tempFile = null;
        
        try {
          Map configData = initConfig();
          File watchDir =  (File) configData.get("watch");  
                                     
          // The gscf-prefixed ._xml control file is created before any input is moved; the finally
          // block deletes this path, which removes something only when saveConfig has not renamed
          // it.
          tempFile = File.createTempFile("gscf", "._xml", watchDir); // get the control file
          if(debug) System.out.println("Creating temporary control file "+tempFile.getAbsolutePath());

          String watcherXML = getXMLFileName(tempFile, watchDir);
          Document config = createConfig(watcherXML);

          addError(config, ERRContainner, errorPolicy);              
          // use the admin user if no default user is given
          if ( defUser == null ) {
              // The "admin" entry comes from the same initConfig call, so a null defUser makes the
              // server's admin handle the owner.
              defUser = (DSHandle) configData.get("admin");
          }
          addDefaults(config, defUser, defContainner);   

          addProperties(properties, config);

          // move each file into the watch directory, copying it if the rename fails
          Set<String> usedNames = new HashSet<String>();
          for(String name : fileNames) {
              File f = new File(name);
              // A missing input ends the call with a DSException wrapping FileNotFoundException,
              // and no control file is saved.
              if(!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
              // Only the base name is kept. A base name already used in this call gets a
              // generated name instead, so inputs from different directories do not collide.
              File nfile = new File(watchDir, f.getName());
              if(!usedNames.add(nfile.getName())) {
                  int dot = f.getName().lastIndexOf('.');
                  // Example: a second job.pdf becomes GSS<digits>.pdf; a name with no dot or only
                  // a leading dot, such as .scan, gets createTempFile's default .tmp suffix
                  // because the suffix passed is null.
                  nfile = File.createTempFile("GSS", dot > 0 ? f.getName().substring(dot) : null, watchDir);
                  usedNames.add(nfile.getName());
              }

             
              if(debug) System.out.print("Attempting rename "+f.getAbsoluteFile()+" to " +nfile.getAbsoluteFile());
              // Renaming moves the file in one step; when it fails, e.g. with source and watch
              // directory on different file systems, the content is copied and the source is then
              // deleted.
              if( !f.renameTo(nfile)) {
                  if(debug) System.out.println(" Rename failed, doing copy");
                  is = new java.io.FileInputStream(f.getAbsolutePath());
                  copy(is, nfile);
                  is.close();
                  f.delete();
                  is = null;


              }
              // The entry records the absolute path inside the watch directory, not the caller's
              // original path.
              addFileToConfig(config, nfile);

          }
          
          saveConfig(config, tempFile, watchDir, watcherXML);

        }
        catch(FileNotFoundException fnfe) {
          throw new DSException(fnfe.getMessage(),fnfe);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw new DSException(ioe.getMessage(),ioe);
        }
        finally
        {
                // Closes a stream left open by a failed copy and removes the temporary control
                // file if it was not renamed.
                if(is != null) try { is.close(); } catch(IOException ioe) { }
                if(tempFile != null) tempFile.delete();
        }          
 
    }

    
/**
 * Writes page width and height in points into the form's head element, so the form must have head
 * with width and height children. Only a locale whose toString is exactly "en", in any case, uses
 * the configured default; "en_US" or "fr" give A4. A null default triggers initConfig and, if
 * still null, "letter".
 */
public static void setFormPaperSize (DSUser dsobject, Document form, Locale locale) throws DSException, DSException  {
      
//      the paper size follows the locale: the configured default for "en", A4 otherwise
    
      Element root= form.getRootElement(); 
      Element head = root.getChild("head");       
      
      String size = (String) dsobject.get("formSize");
    
       if (locale.toString().equalsIgnoreCase("en")){
           size = defaultFormSize;
       } else
           size = "a4";
       
       if (size == null) 
           size = defaultFormSize;

       if(size == null) {
           // initConfig fills defaultFormSize as a side effect; its returned map is not needed
           // here.
           initConfig();
           size = defaultFormSize;
       }
       
       if (size == null) {
           size = "letter";
           defaultFormSize = size;
      }
                
       // 595 x 842 points is A4 (210 x 297 mm at 72 points per inch); any other size, including
       // letter, gives 612 x 792, which is 8.5 x 11 inches.
       if(size.equalsIgnoreCase("a4")) {    
          // A4
          head.getChild("width").setText("595.0");
          head.getChild("height").setText("842.0");
      } else {
          // default to letter
          head.getChild("width").setText("612.0");
          head.getChild("height").setText("792.0");
      }

    }

    
    /**
     * getDateFormat Return date format from a resource bundle in a locale specific way
     * @param locale Locale to get the date format
     * @param key Key to the date format
     */    
     public static String getDateFormat(Locale locale, String key) {

     	// A null locale falls back to the JVM default; the bundle's base name is this class's
     	// fully qualified name.
     	if(locale == null) {
     		locale = Locale.getDefault();
     	}
     
     	String dateFormatLocale = locale.toString();   	
     	
     	ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
     	
     	String dateFormat = locale != null && !locale.toString().equalsIgnoreCase(dateFormatLocale)?
     			bundle.getString((key + "_" + dateFormatLocale)): bundle.getString(key);

        if(dateFormat ==null)
        	return "d MMMM yyyy hh:mm:ss a";

     	return dateFormat;
     }

    	
    /**
    * getGlyphScanURL
    * Get the base URL for the glyphscan servlet
    *
    * @return String base URL or null if the URL cannot
    * be determined.
    */
   public static String getGlyphScanURL () {
       try {
            // The web servlet's URL info comes from DSConnect; prefix, servlet path and
            // "glyphscan" are joined with no separator added, and any failure is printed and gives
            // null.
            DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect ("DSWebServlet", ServiceLocator.OPS);
            return urlInfo.getPrefix() + urlInfo.getServletPath() + "glyphscan";          
       }
       catch (Exception e) {
            e.printStackTrace();
            return null;
       }
   }

  /**
   * Returns true if glyph scan has a watch directory and is enabled
   */
   public static boolean isEnabled() {
     // Both an initConfig failure and a disabled socket give false; initConfig always stores a
     // Boolean under "enabled", so the equals call has a value to test.
     try {
       Map conf = initConfig();

       if(conf.get("watch") == null ||
          !conf.get("enabled").equals(Boolean.TRUE))
          return false;

       return true;
     }
     catch(DSException dse) {
        dse.printStackTrace(System.err);
        System.err.println("caught unexpected error "+dse);
        return false;
     }
   }
   
   
   /**
    * Reads the image/files layout that addFileToConfig writes. Null, not an empty array, is
    * returned when image or files is missing or files has no children; otherwise each child's
    * trimmed text is taken in document order, whatever its element name.
    */
   public static String [] getImageFileNames(Element control)  {
       
        Element image = control.getChild(IMAGE_ELEMENT);
        if (image == null) return null;
        
        Element filesE = image.getChild(FILES);
        int i = 0;
        if (filesE == null) return null;
        
        List<Element> files = filesE.getChildren();
        if (files.size() == 0) return null;
        
        String [] imageFileNames = new String [files.size()];
        
        for (Element file : files) {
            imageFileNames[i++] = file.getTextTrim();
        }
        
        return imageFileNames;        
    }
   
   /**
    * Returns the names and values of the children of the control's
    * properties element.
    * @param control the control element
    * @return map of property name to value, empty if there are none
    */
   public static Map<String,String> getProperties(Element control)
   {
       // Values keep their whitespace (getText, not getTextTrim); when two children share a name,
       // the later one wins.
       HashMap<String, String> props = new HashMap<String,String>();
       
       Element properties = control.getChild(PROPERTIES_ELEMENT);
       if (properties == null) return props;
       List children = properties.getChildren();
       
       if (children == null) return props;
       if (children.isEmpty()) return props;
       
       Iterator iter = children.iterator();
       
       while (iter.hasNext()) {
           Element currProp = (Element)iter.next();
           String value = currProp.getText();
           props.put(currProp.getName(),value);
       }
       return props;
   }
   
   /**
    * Serves the XML-string addFiles overload: the root's children are the properties themselves,
    * with no properties wrapper, and a null document yields an empty map.
    */
   private static Map<String,String> getProperties(Document properties)
   {
       HashMap<String, String> props = new HashMap<String,String>();
       
       if (properties == null) return props;
       List children = properties.getRootElement().getChildren();
       
       if (children == null) return props;
       if (children.isEmpty()) return props;
       
       Iterator iter = children.iterator();
       
       while (iter.hasNext()) {
           Element currProp = (Element)iter.next();
           String value = currProp.getText();
           props.put(currProp.getName(),value);
       }
       return props;
   }
   
  /**
   * Null when the control has no properties element.
   */
  public static Element getPropertiesElement(Element control)
   {
      return control.getChild(PROPERTIES_ELEMENT);
   }

    
  /**
   * Returns the name attribute, which createConfig sets to the control file's final .xml name, or
   * null if it is absent.
   */
  public static String getUniqueID(Element control)
  {
      String uniqueID = control.getAttributeValue(UNIQUE_ID_ATTRIBUTE);
      return uniqueID;
  }
   
  /**
   * Creates image and files on first use, so repeated calls append further file entries under the
   * same files element.
   */
  private static void addFileToConfig(Document config, File f) throws DSException {
    Element root = config.getRootElement();
    Element image = root.getChild(IMAGE_ELEMENT);
    if(image == null) {
        image = new Element(IMAGE_ELEMENT);
        root.addContent(image);
     }
    Element files = image.getChild(FILES);
    if(files == null) {
        files = new Element(FILES);
        image.addContent(files);
    }

    Element file = new Element("file");
    file.addContent(f.getAbsolutePath());
    files.addContent(file);
    
  }
  
  /**
   * The root is always glyphScan, named after the final file, e.g. dsgs123._xml on disk gives
   * name="dsgs123.xml".
   */
  private static Document createConfig(String watcherXML) 
  {
    Element root = new Element("glyphScan");
    root.setAttribute(UNIQUE_ID_ATTRIBUTE,watcherXML);

    Document doc = new Document(root);
    return doc;
  }
  
 /**
  * An existing defaultlocation is emptied and refilled, so a second call replaces rather than
  * adds. The handle element comes before owner, and each is skipped when its argument is null,
  * which can leave an empty defaultlocation.
  */
 private static void addDefaults(Document config, DSHandle user, DSHandle hndle) {
      Element defConn = config.getRootElement().getChild(DEFAULTCONTAINER_ELEMENT);
      if(defConn == null) {
        defConn = new Element(DEFAULTCONTAINER_ELEMENT);
        config.getRootElement().addContent(defConn);
      }
      else
          defConn.removeContent();
      if(hndle != null) {
          Element handle = new Element(HANDLE);
          handle.addContent(hndle.toString());
          defConn.addContent(handle);
      }  
      
      if(user != null) {        
        Element owner = new Element(OWNER);
        owner.addContent(user.toString());
        defConn.addContent(owner);
      }  
  }
 
 /**
  * Always appends a new errorlocation, even when both arguments are null, so getDefaults finds it
  * in every control file written here.
  */
 private static void addError(Document config, DSHandle container, String policy) {
     Element errConn = new Element(ERRORCONTAINER_ELEMENT);
     config.getRootElement().addContent(errConn);
     if(container != null) {   
       Element handle = new Element(HANDLE);
       handle.addContent(container.toString());
       errConn.addContent(handle);
     }
     if(policy != null)  {
       Element pol = new Element(POLICY);
       pol.addContent(policy);
       errConn.addContent(pol);
     }
 }
 
    /**
     * Expects both defaultlocation and errorlocation under control, which every control file
     * written here has. Keys are handle and owner from the defaults and errorhandle and
     * errorpolicy from the error section; the prefix keeps the two handle entries apart.
     */
    public static Map<String, String> getDefaults(Element control) throws DSException
    {
      HashMap<String, String> ret =  new HashMap<String, String>(5);  
      Element parent = control.getChild(DEFAULTCONTAINER_ELEMENT);
      List<Element> list = parent.getChildren();
      for (Element l : list)
          ret.put(l.getName(), l.getText());
      
      parent = control.getChild(ERRORCONTAINER_ELEMENT);
      list = parent.getChildren();
      for (Element l : list )
          ret.put("error" + l.getName(), l.getText());

    return ret;  
    }
 
 private static void addProperties(Map<String, String> properties, Document doc) 
 {
   // The properties element is added even for a null map, so readers see an empty section rather
   // than none.
   Element propsElement = new Element(PROPERTIES_ELEMENT); 
   doc.getRootElement().addContent(propsElement);
   if(properties == null) return;
   
   Iterator propIter = properties.keySet().iterator();
   
   while (propIter.hasNext())
   {
       String currProp = (String)propIter.next();
       String value = properties.get(currProp);
       // Each key becomes an element name, so keys must be legal XML names or JDOM's Element
       // constructor throws IllegalNameException.
       Element p = new Element(currProp);
       p.addContent(value);
       propsElement.addContent(p);
   }
 
 }

  /**
   * Size in bytes of each read in copy.
   */
  private static int bufLength = 4096;
  /**
   * Creates or truncates the target, copies until read returns -1, and closes only the output
   * stream, ignoring errors from that close.
   */
  public static void copy(InputStream is, File to)
    throws FileNotFoundException, IOException
 {
     FileOutputStream os = null;
     try {
         os = new FileOutputStream(to);
         byte[] buf = new byte[bufLength];
         for(int bytesRead = is.read(buf);
             bytesRead != -1; bytesRead = is.read(buf)) {
               os.write(buf,0,bytesRead);
         }
     }
     finally {
         if(os != null) try { os.close(); } catch(IOException ioe) { }
     }
 }

  /**
   * Takes the text after the first slash, e.g. image/tiff gives .tiff; a value with no slash is
   * used whole, since indexOf returns -1 and the substring starts at 0.
   */
  private static String getExtensionFromMimeType(String mimeType) 
     throws DSException 
  {
    // suffix from the MIME subtype, e.g. image/tiff gives .tiff
    String outSuffix = "." +  mimeType.substring(mimeType.indexOf("/") + 1);	
    return outSuffix;
  }

  /**
   * Temporary suffix for control files; getXMLFileName strips exactly this many characters, so it
   * has to match the "._xml" literal used in addFiles as well.
   */
  private static String extension = "._xml";
  private static File getTempFile(File watchDir) throws IOException  {
    File watcherFile = File.createTempFile("dsgs", extension, watchDir);
    return watcherFile;
  }

  /**
   * Example: dsgs4711._xml loses its 5-character suffix and becomes dsgs4711.xml.
   */
  private static String getXMLFileName(File tempFile, File watchDir) throws IOException {
      String filename = tempFile.getName();
      filename = filename.substring(0,filename.length()-extension.length()) + ".xml";
      return filename;
  }

  private static void saveConfig(Document config, File xmlTemp, File watchDir, String watcherXML) 
    throws DSException 
  {
    // A FileNotFoundException on opening the temporary file becomes DSException.FILE_NOT_FOUND;
    // any other IO failure becomes FILE_IO_FAILED.
    try {
        FileOutputStream xmlOut = null;
        try {
            xmlOut = new FileOutputStream(xmlTemp);
            xmlOutputter.output(config, xmlOut);
            if(debug) System.out.println("Wrote to "+xmlTemp.getAbsolutePath());
        }
        finally {
            if(xmlOut != null) try { xmlOut.close(); } catch(IOException e) { }
        }

        File watcherFile = new File(watchDir, watcherXML);
        if(debug) System.out.println("renaming "+xmlTemp.getAbsolutePath()+" to "+watcherFile.getAbsolutePath());
        // Renaming to ".xml" comes only after the content is written and closed. Until then the
        // file keeps the "._xml" suffix. A failed rename is reported as DSException 30.
        if(!xmlTemp.renameTo(watcherFile))
            throw new IOException("Cannot rename "+xmlTemp.getAbsolutePath()+" to "+watcherFile.getAbsolutePath());
    }
    catch(FileNotFoundException fnfe) { 
        throw new DSException(DSException.FILE_NOT_FOUND,fnfe);
    }
    catch(IOException ioe) {
        throw new DSException(DSException.FILE_IO_FAILED,ioe);
    } 
  }

  /**
   * Remove the cover sheet, return true if it was removed 
   * otherwise returns false
   */
  static public boolean deleteCoverSheet(DSSession session, DSHandle handle) throws DSException {
        DSObject owner = session.getObject( handle );
        return deleteCoverSheet(session, owner);        
  }

  /**
   * Remove the cover sheet, return true if it was removed 
   * otherwise returns false
   */
  static public boolean deleteCoverSheet(DSSession session, DSObject owner) throws DSException {

        // Nothing changes when the property is absent or empty; otherwise it is removed and the
        // object saved at once.
        String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
        if (validation == null || validation.length() < 1 ) return false;
     
        owner.removeInstanceProperty(VALIDATION_INSTANCE_NAME);
        owner.save();
        return true;
  }

  /** 
   * Return true if the object contains scan meta data
   */
   
   static public boolean hasScanCoversheet(DSSession session, DSHandle handle) throws DSException {
        DSObject owner = session.getObject( handle );
        return hasScanCoversheet(session, owner);        
  }

  /** 
   * Return true if the object contains scan meta data
   */
   static public boolean hasScanCoversheet(DSSession session, DSObject dsobject) throws DSException {

        String validation = (String)dsobject.get(VALIDATION_INSTANCE_NAME);
        if (validation == null || validation.length() < 1 ) return false;
     
        return true;
  }
 

  static public boolean isFormValid(DSSession session, DSHandle handle, String validation)
      throws DSException, ConversionException
  {
      // A missing, empty or colon-less property gives a null token and so false; otherwise the
      // supplied string must equal the text before the first colon.
      String token = getScanCoversheetValidationToken(session, handle);
      if (token == null) return false;
      return validation.equals(token);
  }
  
  
  static public HashMap getScanCoversheetInfo(DSSession session, DSHandle handle) 
  throws DSException {
      DSObject owner = session.getObject( handle );
      String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
      if (validation == null || validation.length() < 1 ) return null;     
      try{
          HashMap <String, String> map = new HashMap<String, String>();
          // With no colon, substring(0, -1) throws and the catch returns null. Callers must read
          // the map with the exact keys "Validateion String" and "Creation Time".
          int index = validation.indexOf(":");
          map.put("Validateion String", validation.substring(0, index));
          String ctime = validation.substring(index + 1, validation.length()); 
          map.put("Creation Time", ctime);     
          return map;
      }catch (Exception e) {
          return null;
      }
  }
  
  static public String getScanCoversheetValidationToken(DSSession session, DSHandle handle) throws DSException {
      DSObject owner = session.getObject( handle );
        String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
        if (validation == null || validation.length() < 1 ) return null;     
        try{
            // The token is the text before the first colon; with no colon the substring throws and
            // null is returned.
            int index = validation.indexOf(":");
            return validation.substring(0, index);
        } catch (Exception e) {
            return null;
        }
  }

  /**
   * Return the creation time stored with the scan cover sheet
   * of the given object.
   * 
   * Returns null if there is no scan coversheet associated with the object
   * @param session
   * @param handle
   * @return String
   * @throws DSException
   */  
  
  static public String getDateString(DSSession session, DSHandle handle) throws DSException {
      DSObject owner = session.getObject( handle );
      return getDateString(session, owner);
  }
  
  static public String getDateString(DSSession session, DSObject owner) throws DSException {
        String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
        if (validation == null || validation.length() < 1 ) return null;     
        try {
            // Unlike the token lookup, a missing colon does not fail here: index -1 makes the
            // substring start at 0, so the whole value is returned, e.g. "abc" gives "abc".
            int index = validation.indexOf(":");
            String ctime = validation.substring(index + 1, validation.length()); 
            return ctime;
        } catch (Exception e) {
            return null;
        }
  }
  
  // set the private validation instance property, creating it if missing
  static public void setPrivateProp(DSSession session, String obj, String data) throws Exception  {
		// obj is a handle string. A non-empty existing value is overwritten in place; otherwise,
		// including when the value is empty, a hidden private instance property is created with
		// data as its value.
		DSHandle objHandle = new DSHandle(obj);
		DSObject owner = session.getObject( objHandle );
		String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
		if (validation != null && validation.length() >= 1 )  {     
		    owner.set(VALIDATION_INSTANCE_NAME, data);
			owner.save();
		}
		else {		
	      DSPropertyFactory propertyFactory = new DSPropertyFactory(VALIDATION_INSTANCE_NAME, "Object", 10);
	      propertyFactory.setIsVisible(false);
	      propertyFactory.setIsInstanceProperty(true);
	      propertyFactory.setIsPrivate(true);
	      DSPropDesc desc = propertyFactory.getPropDesc();  
	      owner.addInstanceProperty(desc,  data, true);
		  owner.save();
		}
  }
	
	
  /**
   * Builds a new map on each call with keys watch (File), enabled (Boolean, true only if the
   * socket's enabled attribute is "true" in any case) and admin (DSHandle). A missing
   * watchDirectory attribute falls back to the install default, but a missing socket or lister
   * element makes manual_lookup throw. Any failure is printed and rethrown as a DSException
   * carrying only the message.
   */
  static Map<String,Object> initConfig() throws DSException {
      HashMap<String,Object> map = null;
        try {
            String elem = null; 
            IngesterService ingesterService = (IngesterService)DSConnect.connect("IngesterService", ServiceLocator.OPS);
            String ingesterConfigStr = ingesterService.getConfigDocument();
            if (debug) System.out.println("Got ingester config: "+ingesterConfigStr);
            
            Document doc = JDOMUtil.jdomParse(ingesterConfigStr);
            elem = manual_lookup(doc,"socket[@type='GlyphScan']/lister/lister","watchDirectory");
            if (elem == null) {
              // no watchDirectory configured, use the default under the install directory
              elem = computeDefaultWatchDir();
            }
            // construct the watchdir
            map = new HashMap<String,Object>();

            map.put("watch",new File(elem));
            // Preset to false so the key is always present; the check below switches it to true.
            map.put("enabled",Boolean.FALSE); 
            
            elem = manual_lookup(doc,"socket[@type='GlyphScan']","enabled");
            // read the default form size only once
            if(defaultFormSize == null) {
                // This path has two steps, so compare returns the lister under the GlyphScan
                // socket, and formsize is read there.
                defaultFormSize = manual_lookup(doc,"socket[@type='GlyphScan']/lister","formsize");
                if (defaultFormSize == null) {
                    defaultFormSize = "letter";
                }
                if(debug)
                    System.out.println("Default Glyph Scan Form Size = " +defaultFormSize);
            }
            
            if(elem !=null && elem.equalsIgnoreCase("true")) {
                map.put("enabled",Boolean.TRUE); 
            }
            
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());    
            String rmiName = serviceLocator.getAddress("DSServer",0);
            DSFactorySpiImpl factory = new DSFactorySpiImpl();
            DSServer server = factory.createServer(rmiName);
            
            map.put("admin",server.admin_handle());
                         
            
        }
        catch(Exception e) {
            System.out.println("caught "+e);
            e.printStackTrace();
            throw new DSException(e.getLocalizedMessage());
        }
        
      return map;      
  }

  /**
   * Uses <install>/glyphscan/watchDirectory, with install taken from the
   * com.cymelia.docushare.install system property. The directory and its parents are created when
   * missing; if it neither is a directory nor can be created, INIT_FAILED is thrown.
   */
  public static String computeDefaultWatchDir() throws DSException {
   String bfname = System.getProperty("com.cymelia.docushare.install");
   String watchDirectory = null;
   File base = new File(new File(bfname),"glyphscan");

   if(watchDirectory == null) {
      File watchDir = new File(base,"watchDirectory");
      if(!watchDir.isDirectory())
        if(!watchDir.mkdirs()) {
          System.out.println("Can't create error directory for Glyph Scan :"+
              watchDir.getAbsolutePath());
          throw new DSException(DSException.INIT_FAILED);
        }
      watchDirectory = watchDir.getAbsolutePath();
    
   }
   return watchDirectory;
  }
 
  /**
   * Same scheme as the watch directory, under <install>/glyphscan/errorDirectory.
   */
  public static String computeDefaultErrorDir() throws DSException {
    String bfname = System.getProperty("com.cymelia.docushare.install");
    String errorDirectory = null;
    File base = new File(new File(bfname),"glyphscan");

    if(errorDirectory == null) {
      File errorDir = new File(base,"errorDirectory");
      if(!errorDir.isDirectory())
        if(!errorDir.mkdirs()) {
          System.out.println("Can't create error directory for Glyph Scan :"+
              errorDir.getAbsolutePath());
          throw new DSException(DSException.INIT_FAILED);
        }
        errorDirectory = errorDir.getAbsolutePath();
     
    }
    return errorDirectory;
   }


   /**
    * A null result from compare makes the getAttribute call throw NullPointerException, which
    * becomes a configuration DSException; only a found element lacking the attribute yields null.
    */
   private static String manual_lookup(Document doc, String path,  String attr) throws DSException {
      try {
        int idx = 0;
        Element node = doc.getRootElement();
        node = compare(node, path);
        Attribute attribute = node.getAttribute(attr);
        if(attribute == null) return null;
        return node.getAttribute(attr).getValue();
      }
      catch (NullPointerException npe) { 
          throw new DSException("Configuration files are not configured");
      }
   }

   static Element compare(Element elem, String path) {
      if(path.length() == 0) return elem;
      
      int idx = -1;
      while ((idx = path.indexOf('/')) != -1)   {
          
          String name = path.substring(0, idx);
          String attrname = null;
          String attrval = null;
          
          path = path.substring(idx+1);
          
          // Takes the name before '[', the attribute name between '@' and '=', and the value
          // between the first pair of single quotes; only one predicate per step is read.
          if ((idx = name.indexOf('[')) != -1) {
              String piece = name;
              
              name = piece.substring(0, idx);
              
              idx = piece.indexOf('@');
              
              int eqidx=piece.indexOf('=');
              
              attrname= piece.substring(idx+1, eqidx);
              piece = piece.substring(eqidx+1);
              int firstquote = piece.indexOf('\'');
              piece = piece.substring(firstquote+1);
              int closequote = piece.indexOf('\'');
              attrval = piece.substring(0, closequote);
              piece = piece.substring(closequote+1);
              piece = piece.substring(piece.indexOf(']')+1);
          }
          
          List<Element> children = elem.getChildren(name);
          for (Element child : children)  {
                if (attrname != null)  {
                  if (child.getAttribute(attrname) == null) continue;
                  
                  if (child.getAttributeValue(attrname).equals(attrval))  {
                  
                      Element val = compare(child, path);
                      if (val != null)  {
                          // val is returned, so for a path with more than one step the result
                          // is the element that matched the last step, and callers read their
                          // attribute from that element.
                          return val;
                      }
                  }
              }
              else {
                  Element val = compare(child, path);
                  if (val != null)  {
                      return val;
                  }
              }
          }
      }
      // The loop ends only when no slash is left, so idx is -1 here and this block always handles
      // the final step.
      if (idx == -1) {
          
          String name = path;
          String attrname = null;
          String attrval = null;
          
          if ((idx = name.indexOf('[')) != -1) {
              String piece = name;
              
              name = piece.substring(0, idx);
              
              idx = piece.indexOf('@');
              
              int eqidx=piece.indexOf('=');
              
              attrname= piece.substring(idx+1, eqidx);
              piece = piece.substring(eqidx+1);
              int firstquote = piece.indexOf('\'');
              piece = piece.substring(firstquote+1);
              int closequote = piece.indexOf('\'');
              attrval = piece.substring(0, closequote);
              piece = piece.substring(closequote+1);
              piece = piece.substring(piece.indexOf(']')+1);
          }
          
          List<Element> children = elem.getChildren(name);
          for (Element child : children)  {
                if (attrname != null)  {
                  if (child.getAttribute(attrname) == null) continue;
                  if (child.getAttributeValue(attrname).equals(attrval))  {   
                      return child;
                  }
              }
              else {
                  return child;
              }
          }
      }
      return null;
  }
  
  /**
   * Debug aid that prints the element's name and the names of its direct children.
   */
  static void dumpchildren(Element elem) {
    List<Element> children = elem.getChildren();
    System.out.println("node "+elem.getName());
    for (Element child : children ) {
        System.out.println("\tChild = "+child.getName());
    }
  }

  /**
   * The message goes to standard error and the XML to standard output; output errors are ignored.
   */
  public static void dump(String message, Document config)  {
        try {
          System.err.print(message);
          xmlOutputter.output( config, System.out );
        }
        catch(Exception e) {
          }
  }
  
  public static void dump(String message, Element config)  {
    try {
      System.err.print(message);
      xmlOutputter.output( config, System.out );
    }
    catch(Exception e) {
      }
  }
  
  /**
   * Manual check that moves two hard-coded files into the watch directory with user-2 as owner;
   * debug is restored in finally even if the call fails.
   */
  public static void test() {
    boolean debugo = debug;
    
    try {
        debug = true;
      String[] filenames = {"c:\\temp\\job1.pdf", "c:\\temp\\job2.pdf"};
      HashMap<String, String> props = new HashMap<String, String>();
      
      props.put("description","test files");
      GlyphScanUtil.addFiles(props,filenames,
         new DSHandle("user-2"),(DSHandle) null,(DSHandle) null,(String) null);
      
    }
    catch(Exception e)  {
        e.printStackTrace();
        System.out.println("caught "+e);
    }
    finally
    {
        debug = debugo;    
    }

  }


    /**
     * Get the locale specific string for the arguments.
     * 
     * The string must be in a localized resource bundle
     * for the associated class name - this class name, with
     * any .properties or localization name appended.
     * <p>
     * Use {0} {1} ... notation in the properties 
     * to fill in the parameters passed in.<br>
     * For a string of the format:<br>
     * <code>"Formatting a weirdly long story about an {0} and a {1}"</code><br>
     * implies an object [] arguments with two values
     *
     * @param session the session from which to obtain the locale
     * @param key the key for MessageFormat.format, from the bundle as the format string
     * @param args |the objects to describe the formatting - the size and type must agree with
     *        the bundle indicated by the session locale
     */ 
    static public String getMessage( DSSession session, String key, Object []args )
    {
    	// A null session uses the JVM default locale. A missing bundle or key returns the key
    	// itself; otherwise MessageFormat fills the pattern, e.g. "{0} of {1}" with args {1, 3}
    	// gives "1 of 3".
    	try
    	{
        	Locale locale = null;
        	if(session == null) {
        		locale = Locale.getDefault();
        	}
        	else {
        		locale = session.getLocale();
        	}
        	ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
            String ret = MessageFormat.format(bundle.getString( key ), args);
            if(ret == null) return key;
            return ret;
    	}
    	catch(DSException dse)
    	{
    		throw new RuntimeException("Unexpected Exception "+dse);
    	}
    	catch(MissingResourceException mre)
    	{
    		return key;
    	}
    }
    
    /**
     * Get the locale specific string the key.
     * 
     * The string must be in a localized resource bundle
     * for the associated class name - this class name, with
     * any .properties or localization name appended.
     * The key itself is returned if the bundle has no such string.
     *
     * @param session the session from which to obtain the locale
     * @param key the key of the string in the bundle
     */ 
    static public String getMessage( DSSession session, String key )
    {
    	// Same lookup without formatting, so braces in the stored string come back unchanged.
    	try
    	{
        	Locale locale = null;
        	if(session == null) {
        		locale = Locale.getDefault();
        	}
        	else {
        		locale = session.getLocale();
        	}
        	ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
            String ret = bundle.getString( key );
            if(ret == null) return key;
            return ret;
    	}
    	catch(DSException dse)
    	{
    		throw new RuntimeException("Unexpected Exception "+dse);
    	}
    	catch(MissingResourceException mre)
    	{
    		return key;
    	}
    }
    
}
