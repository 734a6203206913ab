/*
 * Places scanned files into the ingester's watch directory, each batch with an XML control
 * document. It also reads and writes a private validation property on repository objects. The
 * addFile and addFiles entry points call initConfig to read the ingester configuration. They then
 * create a temporary "._xml" control file in the watch directory and build a glyphScan document in
 * a fixed order: error location, default location, properties, then one file entry per image that
 * was moved or copied in. Finally saveConfig writes that document and renames it to its final
 * ".xml" name. initConfig also fills the shared static defaultFormSize, which setFormPaperSize
 * reads. The validation getters split the stored property value at its first colon. Other helpers
 * read control documents back, look up localized messages and walk the ingester configuration with
 * the small path matcher in compare.
 */
package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * This is the utility class for use with GlyphScan extension.
 */

public class GlyphScanUtil
{	
    /**
     * Element names that getImageFileNames reads; addFileToConfig writes the same two strings as
     * literals, so changing a constant alone would stop written documents from being read back.
     */
    public static final String IMAGE_ELEMENT = "image";

    public static final String FILES = "files";

    public static final String OWNER = "owner";
    
    public static final String POLICY = "policy";    

    public static final String HANDLE = "handle";

    public static final String PROPERTIES_ELEMENT = "properties";

    /**
     * The root's "name" attribute carries the final ".xml" file name: createConfig sets it and
     * getUniqueID reads it.
     */
    public static final String UNIQUE_ID_ATTRIBUTE = "name";

    /**
     * addDefaults writes this element and getDefaults reads it; it holds optional "handle" and
     * "owner" children.
     */
    public static final String DEFAULTCONTAINER_ELEMENT = "defaultlocation";
    
    /**
     * addError writes this element and getDefaults reads it; getDefaults prefixes its children's
     * names with "error".
     */
    public static final String ERRORCONTAINER_ELEMENT = "errorlocation";

    public static final String DEFAULT_USER_ELEMENT = "default_user";
    
    /**
     * Name of the private instance property on repository objects that holds the validation value
     * split by the coversheet getters.
     */
    public static final String VALIDATION_INSTANCE_NAME = "DS_GS_VALIDATION";

    public static final String POLICY_KEEP = "policy_keep";

    public static final String POLICY_DELETE = "policy_delete";

    /**
     * A single static outputter, used both by saveConfig to write control files and by the dump
     * methods.
     */
    private static XMLOutputter xmlOutputter = new XMLOutputter();

    /**
     * Static cache shared by all callers. The first initConfig call that finds it null fills it
     * from the GlyphScan lister's "formsize" attribute, falling back to "letter". initConfig does
     * not overwrite it once it is set, and setFormPaperSize may also set it to "letter".
     */
    static String defaultFormSize = null;
        
    /**
     * When true, the file-transfer and config steps print progress to standard output; test() sets
     * it for one run and restores the previous value afterwards.
     */
    static boolean debug = false;
    
    /**
     * Each call builds a new server object from the "DSServer" connection; callers here use it to
     * obtain the admin handle.
     */
    private static DSServer createDSServer()
        throws DSException
    {
        DSFactorySpiImpl factory = new DSFactorySpiImpl();
        return factory.createServer(DSConnect.lookup("DSServer", 0));
    }
        
    /**
     * Streams one image into the watch directory, with the server admin as default owner and no
     * default container, error container or policy. The watch directory comes from the ingester
     * configuration inside addFile. Any exception, including a DSException from addFile, is
     * printed and wrapped again as "Unexpected Exception".
     */
    public static void addFiles( Map<String,String> properties, InputStream image, String mimeType, File watchDir )
        throws DSException
    {
        try {
            DSServer server = createDSServer();            
            addFile(properties, image, mimeType, server.admin_handle(), (DSHandle) null, (DSHandle) null, (String) null);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new DSException( "Unexpected Exception", e );
        }
    }

    /**
     * Same transfer as the overload above, but a failure is wrapped with error code 2.
     */
    public static void addFiles( Map<String,String> properties, InputStream image, String mimeType )
        throws DSException
    {
        try {
            DSServer server = createDSServer();            
            addFile(properties, image, mimeType, server.admin_handle(), (DSHandle) null, (DSHandle) null, (String) null);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new DSException( 2, "Unexpected Exception", e );
        }
    }

    /**
     * Accepts the properties as XML text; each child element of the parsed root becomes a
     * name/value pair. Only parse and IO errors are wrapped with code 2; a DSException raised by
     * addFile passes through unchanged.
     */
    public static void addFiles( String properties, InputStream image, String mimeType )
        throws DSException
    {
        try {
            DSServer server = createDSServer();
            Document propsDoc = JDOMUtil.jdomParse( properties );
            addFile(getProperties(propsDoc), image, mimeType, server.admin_handle(), (DSHandle) null, (DSHandle) null, (String) null);
        }
        catch (IOException e) {
            throw new DSException( 2, "Unexpected Exception", e );
        }
        catch (JDOMException e) {
            throw new DSException( 2, "Unexpected Exception", e );
        }
    }

    /**
     * Moves existing files into the watch directory, with the server admin as default owner. The
     * default container is the scan collection handle returned by the static, no-argument
     * ScanUtil.getCollectionHandle, found by reflection at run time. A null handle leaves the
     * default container unset. Reflection errors are wrapped with their own message. Any other
     * exception, including a DSException from the inner addFiles, is wrapped as "Unexpected
     * Exception".
     */
    public static void addFiles( Map<String,String> properties, String fileNames[] )
    throws DSException
    {
	try {
            // look up the scan collection handle reflectively
            Class cl = Class.forName("com.cymelia.docushare.scan.ScanUtil");
            Method m = cl.getMethod("getCollectionHandle", (Class[])null);
            String scanCollectionHandle = (String)m.invoke(null,(Object[])null);
            DSHandle schdl = null;
            if ( scanCollectionHandle != null ) {
                schdl = new DSHandle(scanCollectionHandle);
            }
            DSServer server = createDSServer();
            addFiles(properties, fileNames, server.admin_handle(), schdl, null, null);
	} catch (ClassNotFoundException cnfe) {
            throw new DSException(cnfe.getLocalizedMessage(), cnfe);
	} catch (NoSuchMethodException nsme) {
            throw new DSException(nsme.getLocalizedMessage(), nsme);
	} catch (IllegalAccessException iae) {
            throw new DSException(iae.getLocalizedMessage(), iae);
        } catch (InvocationTargetException ite) {
            throw new DSException(ite.getLocalizedMessage(), ite);
        } catch (Exception e) {
            throw new DSException("Unexpected Exception", e);
        }
    }

    /**
     * Writes one streamed image plus its control document into the watch directory. The final
     * ".xml" name is saved last, so it appears only after the image file is complete. The input
     * stream is read to its end but not closed, so the caller still owns it. Unlike the file-name
     * variant, a null defUser is not replaced by the admin handle; the owner element is simply
     * left out.
     */
    public static void addFile( Map<String,String> properties,
                                 InputStream file,
                                 String mimeType,
                                 DSHandle defUser,
                                 DSHandle defContainner,
                                 DSHandle ERRContainner,
                                 String errorPolicy )                                                              
    throws DSException
    {
        try
        {
            Map<String, ?> configData = initConfig();
            File watchDir = (File) configData.get("watch");            
            // Creating the temporary control file first reserves a unique name; the final ".xml"
            // name is derived from it, so the two always share a stem.
            File tempFile = getTempFile(watchDir);
            String watcherXML = getXMLFileName(tempFile, watchDir);
            
            Document config = createConfig(watcherXML);              

            addError(config, ERRContainner, errorPolicy);            
            addDefaults(config, defUser, defContainner);
            addProperties(properties, config);   
            
            // The image gets a generated "GSS" name whose suffix comes from the mime type, for
            // example "application/pdf" gives "GSS<digits>.pdf"; createTempFile creates it empty
            // before copy fills it.
            File nfile = File.createTempFile("GSS", getExtensionFromMimeType(mimeType), watchDir);
            copy(file, nfile);            
            
            addFileToConfig(config, nfile);
            
            saveConfig(config, tempFile, watchDir, watcherXML);
        }
        catch (FileNotFoundException e) {
            throw new DSException( 2717, e );
        }
        catch (IOException e) {
            throw new DSException( 30, e );
        }
    }

    /**
     * Moves the named files into the watch directory and describes them in one control document. A
     * null defUser falls back to the admin handle that initConfig stores. The temporary "._xml"
     * control file is deleted in finally. After a successful save it has already been renamed, so
     * the delete only matters when the call failed part way. File errors are reported as
     * DSException 2717 (file not found) or 30 (other IO).
     */
    public static void addFiles( Map<String,String> properties,
                                 String fileNames[],
                                 DSHandle defUser,
                                 DSHandle defContainner,
                                 DSHandle ERRContainner,
                                 String errorPolicy )                                
                                 
        throws DSException
    {
        FileInputStream is = null;
        File tempFile = null;
        try
        {
            Map<String, ?> configData = initConfig();
            File watchDir = (File) configData.get("watch");            
                        
            // The "gscf" prefix differs from getTempFile's "dsgs", but the suffix is the same
            // "._xml", which getXMLFileName relies on when it strips that suffix by its length.
            tempFile = File.createTempFile("gscf", "._xml", watchDir);
            if ( debug ){
                System.out.println("Creating temporary control file "+tempFile.getAbsolutePath());
            }
            String watcherXML = getXMLFileName(tempFile, watchDir);
            
            Document config = createConfig(watcherXML);
            
            addError(config, ERRContainner, errorPolicy);            
            if ( defUser == null ) {
                // fall back to the server admin
                defUser = (DSHandle)configData.get("admin");
            }
            addDefaults(config, defUser, defContainner);

            addProperties(properties, config);

            // Holds the target names used in this call, so that two sources with the same simple
            // name do not map to the same target.
            java.util.Set<String> usedNames = new java.util.HashSet<String>();
            for ( String name : fileNames )
            {
                File f = new File( name );
                if ( !f.exists() )
                {
                    // A missing source stops the whole call with DSException 2717. Files moved
                    // earlier in the loop stay in the watch directory, and the control file is
                    // deleted in finally without being saved.
                    throw new FileNotFoundException( f.getAbsolutePath() );
                }
                // The target keeps the source's simple name. A name already used in this call gets a
                // generated name instead, so sources from different folders do not collide.
                File nfile = new File(watchDir, f.getName());
                if ( !usedNames.add(nfile.getName()) ){
                    // Example: "/a/scan.pdf" and then "/b/scan.pdf". The first goes to
                    // watchDir/scan.pdf; the second gets "GSS<digits>.pdf". A name with no dot, or
                    // with its only dot at index 0, passes a null suffix, so createTempFile uses
                    // ".tmp".
                    int dot = f.getName().lastIndexOf('.');
                    nfile = File.createTempFile("GSS", dot > 0 ? f.getName().substring(dot) : null, watchDir);
                    // createTempFile has already created an empty file under this new name, so it
                    // is recorded as well.
                    usedNames.add(nfile.getName());
                }
                if ( debug ){
                    System.out.print("Attempting rename "+f.getAbsoluteFile()+" to "+nfile.getAbsoluteFile());
                }
                // Moving is tried first. If renameTo fails, which can happen for example across
                // file systems, the content is copied instead and the source deleted, so in either
                // case the source no longer stays at its old path.
                if ( ! f.renameTo(nfile) ){
                    if ( debug ){
                        System.out.println(" Rename failed, doing copy");
                    }
                    is = new FileInputStream(f.getAbsolutePath());
                    copy(is, nfile);
                    is.close();
                    f.delete();
                    is = null;
                }
                addFileToConfig(config, nfile);
            }
            // saveConfig renames tempFile to its ".xml" name; after that the delete in finally
            // finds nothing left to remove.
            saveConfig(config, tempFile, watchDir, watcherXML);
        }
        catch (FileNotFoundException e) {
            throw new DSException( 2717, e );
        }
        catch (IOException e) {
            throw new DSException( 30, e );
        }finally{
            
            // An error while closing during cleanup is ignored, so the original exception, if any,
            // is the one that reaches the caller.
            if ( is != null ){
                try{
                    is.close();
                }catch( IOException e ){
                    
                }
            }
            if ( tempFile != null ){
                tempFile.delete();
            }
        }
    }
    
    /**
     * Sets the width and height in the form's head, in points. Only a locale whose string equals
     * "en", ignoring case, uses the configured default; "en_US" or "fr" gives "a4". The head
     * element must have "width" and "height" children, because getChild returns null for a missing
     * child.
     */
    public static void setFormPaperSize( DSUser dsobject, Document form, Locale locale )
        throws DSException, DSException
    {
        Element root = form.getRootElement();
        Element head = root.getChild( "head" );
            
        String size = (String)dsobject.get( "formSize");
        if (locale.toString().equalsIgnoreCase("en")) {
                 size = defaultFormSize;
        }
        else size ="a4";
        
        if( size == null ) size = defaultFormSize; 

        // A null default triggers initConfig, which fills defaultFormSize from the ingester
        // configuration or with "letter".
        if ( size == null ){
            // defaultFormSize not already set, so get it. Set in
            // initConfig() call
            initConfig();
            size = defaultFormSize;
        }
        // Reached when initConfig left the field null; "letter" is then cached so later calls skip
        // this path.
        if ( size == null ){
            // if its not there, give up and assume its letter
            size = "letter";
            defaultFormSize = "letter";
        }
            
        if (size.equalsIgnoreCase( "a4" )) {
            // Sizes are in points of 1/72 inch: 8.27 × 72 ≈ 595 and 11.69 × 72 ≈ 842; any value
            // other than "a4" gives letter, 8.5 × 72 = 612 by 11 × 72 = 792.
            head.getChild( "width" ).setText( "595.0" ); // A4 - Eurozone 8.27" X 11.69"  letter: 8.5 X 11
            head.getChild( "height" ).setText( "842.0" );
        }
        else {
            head.getChild( "width" ).setText( "612.0" ); // letter - US 8.5" X 11" 
            head.getChild( "height" ).setText( "792.0" );
        }
    }

    /**
     * Looks up the key in the resource bundle named after this class, for the given locale or the
     * default locale when it is null. A missing bundle or key raises MissingResourceException to
     * the caller.
     */
    public static String getDateFormat(Locale locale, String key){
	if ( locale == null ){
            locale = Locale.getDefault();
        }
        String dateFormatLocale = locale.toString();
        ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
        String dateFormat =(locale != null && ! locale.toString().equalsIgnoreCase(dateFormatLocale)) ? bundle.getString( key + "_" + dateFormatLocale) : bundle.getString( key);
        if(dateFormat == null) return "d MMMM yyyy hh:mm:ss a";
        return dateFormat;
     }
    
    /**
     * Return a url for glyphscan use
     */
    public static String getGlyphScanURL()
    {
        // Joins the servlet connection's prefix, its servlet path and "glyphscan". Any failure is
        // printed and null is returned, so callers must handle null.
        try {
            DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet", 0);
            return urlInfo.getPrefix() + urlInfo.getServletPath() + "glyphscan";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Determine if the ingester configuration has a watch directory and the
     * enabled attribute is set to true in the GlyphScan socket element.
     */
    public static boolean isEnabled()
    {
        // Returns true only when the GlyphScan socket's "enabled" attribute equals "true",
        // ignoring case. A DSException from initConfig is printed and treated as disabled.
        // initConfig may also create the default watch directory as a side effect.
        try{
            Map<String, ?> conf = initConfig();
            if ( conf.get("watch") == null ){
                return false;
            }
            if ( conf.get("enabled").equals(Boolean.TRUE)){
                return true;
            }
        }catch (DSException dse) {
            dse.printStackTrace(System.err);
            System.err.println("caught unexpected error "+dse);
        }
        return false;
    }
    
    /**
     * Get image file names from configuration file
     * @returns array of file names
     */
    public static String[] getImageFileNames( Element control )
    {
        // Reads the image/files/file layout that addFileToConfig writes. It returns null, not an
        // empty array, when the image or files element is missing or files has no children.
        // Otherwise the result holds each child's trimmed text in document order.
        Element image = control.getChild( IMAGE_ELEMENT );
        if ( image == null )
        {
            return null;
        }
        Element filesE = image.getChild( FILES );
        int i = 0;
        if ( filesE == null )
        {
            return null;
        }

        List<Element> files = JDOMUtil.getElementChildren( filesE );

        if ( files.isEmpty() )
        {
            return null;
        }
        String[] imageFileNames = new String[files.size()];
        for ( Element file : files )
        {
            imageFileNames[i++] = file.getTextTrim();
        }
        return imageFileNames;
    }

    /**
     * get user input properties from configuration file
     */
    public static Map<String,String> getProperties( Element control )
    {
        // Each child of the properties element maps its name to its untrimmed text. If two
        // children share a name, the later one wins. A missing properties element gives an empty
        // map, not null.
        Map<String,String> props = new HashMap<String,String>();
        Element properties = control.getChild( PROPERTIES_ELEMENT );
        if ( properties == null )
        {
            return props;
        }
        for ( Element currProp : JDOMUtil.getElementChildren( properties ) )
        {
            String value = currProp.getText();

            props.put( currProp.getName(), value );
        }
        return props;
    }

    /**
     * Get user input properties
     * @return Map of name value pairs of properties
     */
    private static Map<String,String> getProperties( Document properties )
    {
        // Unlike the Element variant, it reads the root's children directly rather than a
        // "properties" child, so the input has the shape <anyroot><name>value</name>…</anyroot>. A
        // null document gives an empty map.
        Map<String,String> props = new HashMap<String,String>();

        if ( properties == null )
        {
            return props;
        }
        for ( Element currProp : JDOMUtil.getElementChildren( properties.getRootElement() ) )
        {
            String value = currProp.getText();

            props.put( currProp.getName(), value );
        }
        return props;
    }

    /**
     * Get element containing all the properties
     * @param control XML element of the control file
     * @return Element that contains all the properties
     */
    public static Element getPropertiesElement( Element control )
    {
        // Returns null when the control element has no properties child.
        Element properties = control.getChild( PROPERTIES_ELEMENT );

        return properties;
    }

    /**
     * Get UniqueID from the name attribute
     * @return String that contans unique id
     */
    public static String getUniqueID( Element control )
    {
        // For a control file created as "dsgs123._xml", this returns "dsgs123.xml"; it returns
        // null when the attribute is absent.
        String uniqueID = control.getAttributeValue( UNIQUE_ID_ATTRIBUTE );
        return uniqueID;
    }
    
    /**
     * Add file to the control document
     */
    private static void addFileToConfig( Document config, File f )
                               
        throws DSException
    {
        // Creates the image and files elements on the first call and reuses them afterwards, so
        // repeated calls add more file entries under a single files element. Each entry stores an
        // absolute path.
        Element root = config.getRootElement();
        Element image = root.getChild( "image" );
        if ( image == null ){
            image = new Element( "image" );
            root.addContent(image);
        }
        Element files = image.getChild( "files" );
        if ( files == null )
        {
            files = new Element( "files" );
            image.addContent( files );
        }
        Element file = new Element( "file" );
        file.addContent( f.getAbsolutePath() );
        files.addContent( file );
    }

    /**
     * Creates a new document whose root is "glyphScan", named after the final ".xml" file so a
     * reader can tell which file it came from.
     */
    private static Document createConfig( String watcherXML ) {
        Element root = new Element("glyphScan");
        root.setAttribute(UNIQUE_ID_ATTRIBUTE, watcherXML);
        Document doc = new Document( root );
        return doc;
    }
    
    /**
     * Set default container and owner
     */
    private static void addDefaults( Document config, DSHandle user,
                                     DSHandle hndle){
        // An existing defaultlocation is cleared and reused, so calling this again replaces the
        // values instead of adding a second element. Null arguments leave out their child, and
        // handle is written before owner.
        Element defConn = config.getRootElement().getChild( DEFAULTCONTAINER_ELEMENT );
        
        if ( defConn == null ) {
             defConn = new Element( DEFAULTCONTAINER_ELEMENT );
             config.getRootElement().addContent( defConn );
         }
         else {
                defConn.removeContent();
         }
                                
         if ( hndle != null ) {
            Element handle = new Element( HANDLE );
            handle.addContent( hndle.toString() );
            defConn.addContent( handle );
        }
                                
        if ( user != null ) {
            Element owner = new Element( OWNER );
            owner.addContent( user.toString() );
            defConn.addContent( owner );
        }
                                
    }
    
    /**
     * Unlike addDefaults, this appends a new errorlocation on every call. The element is added
     * even when both arguments are null, so readers always find one.
     */
    private static void addError( Document config, DSHandle container, String policy ) {
        Element errConn = new Element( ERRORCONTAINER_ELEMENT );
        config.getRootElement().addContent( errConn );
        if ( container != null ) {
            Element handle = new Element( HANDLE );
            handle.addContent( container.toString() );
            errConn.addContent( handle );
        }
        if ( policy != null ) {
            Element pol = new Element( POLICY );
            pol.addContent( policy );
            errConn.addContent( pol );
        }
    }
   
    public static Map<String,String> getDefaults( Element control )
        throws DSException
    {
        // Default children are keyed by element name, such as "handle" and "owner"; error children
        // get an "error" prefix, such as "errorhandle" and "errorpolicy". Documents built by
        // addFile and addFiles contain both parent elements.
        Map<String,String> ret = new HashMap<String,String>(5);
        Element parent = control.getChild(DEFAULTCONTAINER_ELEMENT);
        for( Element l : JDOMUtil.getElementChildren( parent ) ){
            ret.put(l.getName(), l.getText());
        }
        parent = control.getChild(ERRORCONTAINER_ELEMENT);
        for( Element l : JDOMUtil.getElementChildren( parent ) ){
            ret.put("error"+l.getName(), l.getText());
        }
        return ret;
    }
    
    /**
     * Add properties element to the control document
     */
    private static void addProperties( Map<String,String> properties, Document doc )
    {
        // The properties element is added even for a null map, so readers always find it. Each key
        // becomes an element name, so a key that is not a valid XML name makes JDOM throw.
        Element propsElement = new Element( "properties" );
        doc.getRootElement().addContent( propsElement );
        if ( properties == null ){
            return;
        }
        Iterator<Map.Entry<String,String>> iterator = properties.entrySet().iterator();
        while ( iterator.hasNext() )
        {
            Map.Entry<String,String> entry = iterator.next();
            String currProp = entry.getKey();
            String value = entry.getValue();
            Element p = new Element( currProp );
            p.addContent( value );
            propsElement.addContent( p );
        }
    }

    /**
     * Size in bytes of the buffer that copy reads into.
     */
    private static int bufLength = 4096;
    
    /**
     * Copies the stream to the file in chunks, creating or truncating the target. The output
     * stream is always closed, and errors while closing are ignored. The input stream is not
     * closed, so the caller keeps ownership of it.
     */
    public static void copy( InputStream is, File to ) 
        throws FileNotFoundException, IOException
    {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(to);
            byte[] buf = new byte[bufLength];
            int bytesRead = is.read( buf );
            while ( bytesRead != -1 ){
                os.write(buf, 0, bytesRead);
                bytesRead = is.read( buf );
            }
        }finally{
            if ( os != null ){
                try{
                    os.close();
                }catch( IOException e ){
                    
                }
            }
        }
    }
    
    /**
     * Takes the text after the first slash and prefixes it with a dot: "image/tiff" gives ".tiff".
     * Without a slash indexOf returns -1, so the whole string is used: "pdf" gives ".pdf". A null
     * mime type throws NullPointerException.
     */
    private static String getExtensionFromMimeType( String mimeType ) 
        throws DSException
    {
        // need to get the extension from the mime-type
        String outSuffix = "." + mimeType.substring( mimeType.indexOf( "/") + 1 ); 
        return outSuffix;
    }

    /**
     * Suffix of temporary control files; getXMLFileName removes exactly this many characters to
     * build the final name.
     */
    private static String extension = "._xml";
    
    private static File getTempFile( File watchDir )
        throws IOException
    {
        // createTempFile creates an empty file with a unique name, so concurrent callers in the
        // same directory get distinct control files.
        File watcherFile = File.createTempFile("dsgs", extension, watchDir);
        return watcherFile;
    }

    private static String getXMLFileName( File tempFile, File watchDir )
        throws IOException
    {
        String filename = tempFile.getName();
        // Example: "dsgs123._xml" has 12 characters; removing the 5-character suffix leaves
        // "dsgs123", and the result is "dsgs123.xml".
        filename = filename.substring( 0, filename.length() - extension.length() ) + ".xml";
        return filename;
    }
    
    /**
     * The control document is written to the "._xml" temp file first and only renamed to its
     * ".xml" name once the stream is closed, so the file appears under its final name only with
     * complete content. A failed rename is reported as DSException 30.
     */
    private static void saveConfig( Document config, 
                                    File xmlTemp,
                                    File watchDir,
                                    String watcherXML )
        throws DSException
    {
        try
        {
            FileOutputStream xmlOut = null;
            try{
                xmlOut = new FileOutputStream( xmlTemp );
                xmlOutputter.output( config, xmlOut );
                if ( debug ){
                    System.out.println("Wrote to "+xmlTemp.getAbsolutePath());
                }
            } finally {
                // Close errors are ignored here; the rename below happens only after the stream
                // has been closed.
                if ( xmlOut != null ){
                    try{
                        xmlOut.close();
                    }catch (IOException e ){
                        
                    }
                }
            }
            File watcherFile = new File(watchDir, watcherXML);
            if ( debug ){
                System.out.println("renaming "+xmlTemp.getAbsolutePath()+" to "+watcherFile.getAbsolutePath());
            }
            if ( !xmlTemp.renameTo( watcherFile ) ){
                throw new IOException( "Cannot rename "+xmlTemp.getAbsolutePath()+" to "+watcherFile.getAbsolutePath() );
            }
        }
        catch (FileNotFoundException e) {
            throw new DSException( 2717, e );
        }
        catch (IOException e) {
            throw new DSException( 30, e );
        }
    }
    
    /**
     * Remove the Scan coversheet validation property from the document
     *
     * @param session DSSession
     * @param handle DSHandle of the document
     * @return true the coversheet is deleted properly; false otherwise
     * @exception DSException In case of any error that occurs during this
     *            function
     */
    public static boolean deleteCoverSheet( DSSession session,
                                            DSHandle handle )
        throws DSException
    {
        // Loads the object by handle and delegates to the DSObject overload.
        DSObject owner = session.getObject(handle);

        return deleteCoverSheet( session, owner );
    }
    
    /**
     * Remove the Scan coversheet validation property from the document
     *
     * @param session DSSession
     * @param owner DSObject
     * @return true the coversheet is deleted properly; false otherwise
     * @exception DSException In case of any error that occurs during this
     *            function
     */
    public static boolean deleteCoverSheet( DSSession session,
                                            DSObject owner )
        throws DSException
    {
        // An absent or empty value returns false without saving. Otherwise the instance property
        // is removed and the object saved, and true is returned.
        String validation = (String)owner.get( VALIDATION_INSTANCE_NAME );
        if ( ( validation == null ) || ( validation.length() < 1 ) )
            return false;
    
        // remove the validation property
        owner.removeInstanceProperty( VALIDATION_INSTANCE_NAME );
        owner.save();
        return true;
    }
    
    /**
     * Loads the object and delegates; true only when the validation value is present and
     * non-empty.
     */
    public static boolean hasScanCoversheet( DSSession session,
                                             DSHandle handle )
          throws DSException
    {
        DSObject owner = session.getObject(handle);
        return hasScanCoversheet( session, owner );
    }
    
    public static boolean hasScanCoversheet( DSSession session,
                                             DSObject dsobject )
        throws DSException
    {
        String validation = (String)dsobject.get( VALIDATION_INSTANCE_NAME );
        if ( ( validation == null ) || ( validation.length() < 1 ) ){
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Compares the caller's string with the part of the stored value before its first colon. If
     * there is no stored token, it returns false. A null validation argument throws
     * NullPointerException when equals is called on it.
     */
    public static boolean isFormValid( DSSession session,
                                       DSHandle handle,
                                       String validation )
        throws DSException, ConversionException
    {
        String token = getScanCoversheetValidationToken(session, handle);
        
        if ( token == null ){
            return false;
        }
        
        return validation.equals(token);
    }

    public static Map<String,String> getScanCoversheetInfo( DSSession session,
                                                            DSHandle handle )
        throws  DSException
    {
        // Returns a map with the part before the first colon under "Validateion String" (keyed
        // exactly as spelled) and the rest under "Creation Time"; for example "abc:1234" gives
        // "abc" and "1234". A value without a colon makes substring(0, -1) throw, and null is
        // returned.
        DSObject owner = session.getObject(handle);
        String validation = (String)owner.get( VALIDATION_INSTANCE_NAME );
        
        if ( ( validation == null ) || ( validation.length() < 1 ) ){
            return null;
        }
        
        try {
            Map<String,String> map = new HashMap<String,String>();
            int index = validation.indexOf(":");
            map.put("Validateion String", validation.substring(0,index));
            String ctime = validation.substring(index+1,validation.length());
            map.put("Creation Time", ctime);
            return map;
        } catch( Exception e ) {
            return null;
        }
    }

    public static String getScanCoversheetValidationToken( DSSession session,
                                                        DSHandle handle )
        throws  DSException
    {
        DSObject owner = session.getObject(handle);
        String validation = (String)owner.get( VALIDATION_INSTANCE_NAME );
        
        if ( ( validation == null ) || ( validation.length() < 1 ) ){
            return null;
        }
        
        try {
            // As in getScanCoversheetInfo, a value with no colon leads to a caught exception and
            // null.
            int index = validation.indexOf(":");
            String token = validation.substring(0,index);
            return token;
        } catch( Exception e ) {
            return null;
        }
    }

    public static String getDateString( DSSession session,
                                        DSHandle handle )
        throws DSException
    {
        DSObject owner = session.getObject(handle);
        return getDateString( session, owner );
    }
    
    public static String getDateString( DSSession session,
                                        DSObject owner )
    throws DSException
    {
        String validation = (String)owner.get( VALIDATION_INSTANCE_NAME );
        if ( ( validation == null ) || ( validation.length() < 1 ) ){
            return null;
        }
    
        try {
            // Unlike the token getter, a value without a colon does not fail: index -1 makes
            // substring start at 0, so the whole value is returned, for example "abc" gives "abc".
            int index = validation.indexOf(":");
            String ctime = validation.substring(index+1,validation.length());
            return ctime;
        } catch( Exception e ) {
            return null;
        }
    }
    
    /**
     * The string is turned into a handle and the object is loaded. When the validation property is
     * absent or empty, a private instance property is defined and added with the data. Otherwise
     * the existing value is overwritten. The object is saved in both cases, and any failure
     * propagates as a plain Exception.
     */
    public static void setPrivateProp( DSSession session, String obj, String data )
        throws Exception{
        
        DSHandle objHandle = new DSHandle( obj );
        DSObject owner = session.getObject(objHandle);
        String validation = (String)owner.get(VALIDATION_INSTANCE_NAME);
        
        if ( ( validation == null ) || ( validation.length() < 1 ) ){
                
                DSPropertyFactory propertyFactory =
                        new DSPropertyFactory(VALIDATION_INSTANCE_NAME, "Object", 10);

                propertyFactory.setIsInstanceProperty(true);
                propertyFactory.setIsPrivate(true);

                DSPropDesc desc = propertyFactory.getPropDesc();
                owner.addInstanceProperty( desc, data, true );
                owner.save();
        } else {
            owner.set( VALIDATION_INSTANCE_NAME, data );
            owner.save();
        }        
    }
    
    /**
     * Reads the ingester configuration document and returns a map with three entries: "watch"
     * (File), "enabled" (Boolean) and "admin" (the server admin handle). Any exception along the
     * way is printed and wrapped again as DSException code 2 with its message, so callers see a
     * single failure type.
     */
    static Map<String, Object> initConfig(  )
        throws DSException
    {
        Map<String, Object> map = null;
        try {
            IngesterService ingesterService = (IngesterService) DSConnect.connect("IngesterService", 0);
            String ingesterConfigStr = ingesterService.getConfigDocument();
            if ( debug ){
                System.out.println("Got ingester config: "+ingesterConfigStr);
            }
            Document doc = JDOMUtil.jdomParse(ingesterConfigStr);

            String elem  = null;
            
            // pick up watch directory
            elem = manual_lookup(doc,"socket[@type='GlyphScan']/lister/lister", "watchDirectory");
            if ( elem == null ){
                elem = computeDefaultWatchDir();
            }
            map = new HashMap<String, Object>();
            map.put("watch", new File(elem));
            // Starts as false and becomes true only when the socket's enabled attribute equals
            // "true", ignoring case.
            map.put("enabled", Boolean.FALSE);
            // see if feature is enabled
            elem = manual_lookup(doc,"socket[@type='GlyphScan']", "enabled");

            // Loaded only while the static field is null, so a changed form size in the
            // configuration is not picked up once it has been cached.
            if ( defaultFormSize == null ){
                // get default form size 'letter' or 'a4'
                defaultFormSize = manual_lookup(doc,"socket[@type='GlyphScan']/lister", "formsize");
                if ( defaultFormSize == null ){
                    defaultFormSize = "letter";
                }
                if ( debug ){
                    System.out.println("Default Glyph Scan Form Size = "+defaultFormSize);
                }
            }
            if ( (elem != null) && elem.equalsIgnoreCase("true")){
                map.put("enabled",Boolean.TRUE);
            }
            DSServer server = createDSServer();
            map.put("admin", server.admin_handle());
        }catch(Exception e){
        	System.out.println("caught "+e);
        	e.printStackTrace();
        	throw new DSException(2,e.getLocalizedMessage());
        }
        return map;
    }

    /**
     * Resolves <install>/glyphscan/watchDirectory and creates it when it is not a directory; if
     * creation fails, DSException 21 is thrown. If the install system property is unset, new
     * File(null) throws NullPointerException.
     */
    public static String computeDefaultWatchDir()
        throws DSException
    {
        String bfname = System.getProperty("com.cymelia.docushare.install");
        String watchDirectory = null;
        File base = new File(new File(bfname),"glyphscan");
        if ( watchDirectory == null ){
            File watchDir = new File(base,"watchDirectory");
            if ( ! watchDir.isDirectory() ){
                if ( ! watchDir.mkdirs() ){
                    System.out.println("Can't create error directory for Glyph Scan :"+watchDir.getAbsolutePath());
                    throw new DSException(21);
                }
            }
            watchDirectory = watchDir.getAbsolutePath();
        }
        return watchDirectory;
    }
    /**
     * Same as computeDefaultWatchDir, but for <install>/glyphscan/errorDirectory.
     */
    public static String computeDefaultErrorDir()
        throws DSException
    {
        String bfname = System.getProperty("com.cymelia.docushare.install");
        String errorDirectory = null;
        File base = new File(new File(bfname),"glyphscan");
        if ( errorDirectory == null ){
            File errorDir = new File(base,"errorDirectory");
            if ( ! errorDir.isDirectory() ){
                if ( ! errorDir.mkdirs() ){
                    System.out.println("Can't create error directory for Glyph Scan :"+errorDir.getAbsolutePath());
                    throw new DSException(21);
                }
            }
            errorDirectory = errorDir.getAbsolutePath();
        }
        return errorDirectory;
    }
    
    /**
     * Resolves the path from the document root with compare and returns the named attribute's
     * value, or null when the attribute is absent. When no element matches, compare returns null
     * and the resulting NullPointerException becomes DSException 2. So a missing element is an
     * error, while a missing attribute is not.
     */
    private static String manual_lookup(Document doc, String path, String attr)
        throws DSException
    {
        try {
            int idx = 0;
            Element node = doc.getRootElement();
            
            node = compare(node, path);
            
            Attribute attribute = node.getAttribute(attr);
            if ( attribute == null ){
                return null;
            }
            return node.getAttribute(attr).getValue();
        } catch( NullPointerException npe ) {
            throw new DSException(2, "Configuration files are not configured", npe );
        }
    }
    
    static Element compare( Element elem, String path ){
        if ( path.length() == 0 ){
            return elem;
        }
        
        int idx = -1;
        while ( (idx = path.indexOf('/')) != -1 ){
            String name = path.substring(0, idx);
            // check for attribute name/values
            String attrname = null;
            String attrval = null;
            // The rest of the path after this step, which the recursive calls below use.
            path = path.substring(idx+1);
            
            // Splits "socket[@type='GlyphScan']" into name "socket", attribute "type" and value
            // "GlyphScan": the attribute name lies between '@' and '=', and the value between the
            // next pair of single quotes.
            if ( (idx = name.indexOf('[')) != -1 ){
                String piece = name;
                name = piece.substring(0, idx);
                idx = piece.indexOf('@');
                // attribute name
                int eqidx = piece.indexOf('=');
                attrname = piece.substring(idx+1,eqidx);
                
                piece = piece.substring(eqidx+1);
                int firstquote = piece.indexOf('\'');
                
                piece = piece.substring(firstquote+1);
                
                int closequote = piece.indexOf('\'');
                attrval = piece.substring(0,closequote);
                piece = piece.substring(closequote+1);
                piece = piece.substring(piece.indexOf(']')+1);
            }
            
            for ( Element child : JDOMUtil.getElementChildren(elem, name) ){
                Element val;
                // Children that lack the filter attribute, or whose value differs, are skipped; a
                // child whose subtree does not match lets the search go on to its siblings.
                if ( attrname != null ){
                    if ( child.getAttribute(attrname) == null ){
                        continue;
                    }
                    if ( child.getAttributeValue(attrname).equals(attrval) ){
                        val = compare(child, path);
                        if ( val != null ){
                            return val;
                        }
                    }
                }else{
                    val = compare(child, path);
                    if ( val != null ){
                        return val;
                    }
                }
            }
        }
        
        // The last step has no '/'; the first child that matches its name and optional filter is
        // returned directly, with no further recursion.
        if ( idx == -1 ) {
            String name = path;
            // check for attribute name/values
            String attrname = null;
            String attrval = null;
            
            if ( (idx = name.indexOf('[')) != -1 ){
                String piece = name;
                name = piece.substring(0, idx);
                idx = piece.indexOf('@');
                // attribute name
                int eqidx = piece.indexOf('=');
                attrname = piece.substring(idx+1,eqidx);
                
                piece = piece.substring(eqidx+1);
                int firstquote = piece.indexOf('\'');
                
                piece = piece.substring(firstquote+1);
                
                int closequote = piece.indexOf('\'');
                attrval = piece.substring(0,closequote);
                piece = piece.substring(closequote+1);
                piece = piece.substring(piece.indexOf(']')+1);
            }
            for ( Element child : JDOMUtil.getElementChildren(elem, name) ){
                if ( attrname != null ){
                    if ( child.getAttribute(attrname) == null ){
                        continue;
                    }
                    if ( child.getAttributeValue(attrname).equals(attrval) ){
                        return child;
                    }
                }else{
                    return child;
                }
            }
        }
        return null;
    }
    
    /**
     * Prints the element's name and the names of its direct child elements.
     */
    static void dumpchildren(Element elem)
    {
        List<Element> children = JDOMUtil.getElementChildren(elem);
        System.out.println("node "+elem.getName());
        for(Element child : children){
            System.out.println("\tChild = "+child.getName());
        }
    }
    /**
     * Prints the message to standard error and the XML to standard output; output errors are
     * ignored.
     */
    public static void dump( String message, Document config ){
        try {
            System.err.print(message);
            xmlOutputter.output( config, System.out );
        }catch(Exception e){
        }
    }
    
    public static void dump( String message, Element config ){
        try {
            System.err.print(message);
            xmlOutputter.output( config, System.out );
        }catch(Exception e){
        }
    }
    
    /**
     * Runs the file-name addFiles with two fixed Windows paths and the "user-2" handle, with debug
     * output on; the previous debug flag is restored in finally.
     */
    public static void test(){
        boolean debugo = debug;
        try {
            debug = true;
            String[] filenames = new String[2];
            filenames[0] = "c:\\temp\\job1.pdf";
            filenames[1] = "c:\\temp\\job2.pdf";
            Map<String, String> props = new HashMap<String, String>();
            props.put("description", "test files");
            addFiles(props, filenames, new DSHandle("user-2"), null, null, null);
        }
        catch( Exception e ){
            e.printStackTrace();
            System.out.println("caught "+e);
        }finally{
            debug = debugo;
        }
    }
  
    /**
     * Uses the session's locale, or the default locale when there is no session. It formats the
     * bundle entry with args through MessageFormat. A missing bundle or key returns the key
     * itself, and a DSException from getLocale is rethrown unchecked.
     */
    public static String getMessage(DSSession session, String key, Object args[])
    {
        try {
            Locale locale = null;
            if ( session == null ){
                locale = Locale.getDefault();
            }else{
                locale = session.getLocale();
            }
            ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
            String ret = MessageFormat.format(bundle.getString(key), args);
            if ( ret == null ){
                return key;
            }
            return ret;
        }catch(DSException dse){
            throw new RuntimeException("Unexpected Exception "+dse);
        }catch(MissingResourceException mre){
            return key;
        }
    }
    
    /**
     * Same lookup as the overload above, returned without MessageFormat, so braces and quotes in
     * the entry are returned exactly as stored.
     */
    public static String getMessage(DSSession session, String key )
    {
        try {
            Locale locale = null;
            if ( session == null ){
                locale = Locale.getDefault();
            }else{
                locale = session.getLocale();
            }
            ResourceBundle bundle = ResourceBundle.getBundle(GlyphScanUtil.class.getName(),locale);
            String ret = bundle.getString(key);
            if ( ret == null ){
                return key;
            }
            return ret;
        }catch(DSException dse){
            throw new RuntimeException("Unexpected Exception "+dse);
        }catch(MissingResourceException mre){
            return key;
        }
    }
}
