package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidConfigException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.JDOMException;

/**
 * Template-facing view of the site configuration; each accessor reads through the shared DSConfig
 * with this proxy's session, so values reflect the current session.
 */
public class VDFConfigImpl extends VDFBaseProxyObject
        implements	VDFConfig {
    private DSConfig config;

    /**
     * Constructor
     */
    public VDFConfigImpl(VDFSession parentSession) {
        super(parentSession);
        // All instances share the single DSConfig held by ConfigManager; this object keeps no
        // configuration of its own beyond the read-only cache below.
        config = ConfigManager.getInstance().getDSConfig();
    }

    public Object get(String key)
            throws DSException {
        return config.get(key,session.getDSSession()); 
    }
    
    /**
     * Gets a config property by name
     * @param args	Contains one argument, "key", which is the name of the property to get
     * @return	String  value represented by the property queried
     */
    public String get(Map args)
            throws DSException {
        String key = (String) args.get("key");
        // A missing or empty key yields "" without touching the config, and a stored null also
        // comes back as "".
        if (key != null && key.length() > 0) {
            Object value = get(key);
            if (value != null)
                return value.toString();
        }
        return "";
    }

    public boolean enable_javascript()
            throws DSException {
        return getBoolean("docushare.amber.enable_javascript", true);
    }

    /**
     * Return true if the homepage image and messages are to be displayed
     * (determined by the config setting.)
     *
     * @return  True if the homepage image is to be displayed, false otherwise
     */
    public boolean enable_homepage_image()
            throws DSException {
        // The image is shown only when JavaScript is enabled too, so turning JavaScript off hides
        // it whatever this key says.
        return(getBoolean("docushare.amber.enable_homepage_image", true)
                && enable_javascript());
    }

    /**
     * Return the URL of the homepage image, used to override the default.
     *
     * @return  The URL of the homepage image, if provided, or an empty string if the default image is to be displayed
     */
    public String homepage_image_url()
            throws DSException {
        return getString("docushare.amber.homepage_image_url");
    }

    /**
     * Return the rich text editor ('wysiwyg') config
     *
     * @return  True if the editor is to be displayed
     */
    public boolean enable_wysiwyg()
            throws DSException {
        // Like the homepage image, the editor also requires JavaScript, so both flags must be
        // true.
        return getBoolean("docushare.amber.enable_wysiwyg", true)
                && enable_javascript();
    }

    /**
     * Return if Persistent Login attribute is enabled in module code.
     *
     * @return  True if persistent login is enabled
     */
    public boolean enable_persistent_login() {
        return config.enablePersistentLogin();
    }

    /**
     * Return whether or not to enable thumbnail generation config
     *
     * @return  True if thumbnail generation is to be enabled.
     */
    public boolean enable_thumbnail()
            throws DSException {
        return getBoolean("docushare.amber.enable_thumbnail", false);
    }

    /**
     * Return whether or not to enable the routing features
     *
     * @return  True if we are to enable routing
     */
    public boolean enable_routing()
            throws DSException {
        return config.getEnableRouting(session.getDSSession());
    }

    /**
     * Return true if scanning support is enabled.
     *
     * @return	true if scanning support is enabled
     */
    public boolean enable_scanning()
            throws DSException {
        return config.getEnableScanning(session.getDSSession());
    }

    /**
     * Return the html viewer config
     *
     * @return  True if the html viewer is to be enabled
     */
    public boolean enable_htmlview()
            throws DSException {
        return getBoolean("docushare.amber.enable_htmlview", false);
    }

    /**
     * Return true if security icon is enabled.
     *
     * @return	true if security icon is enabled, false otherwise
     */
    public boolean enable_security_icon()
            throws DSException {
        return config.enableSecurityIcon(session.getLoginPrincipal(),session.getDSSession());
    }

    /**
     * Get the value of the home page
     * @return value of the home page
     */
    public String get_home_page()
            throws DSException {
        return config.getHomePage(session.getDSSession());
    }

    /**
     *
     *  Associate the homepage images with their corresponding URLs.
     *
     * @param args	the ampersand seperated arguments for the url prefix link, and series of handles and file names
     * @return the formatted string which concatenates the handlers with the appropriate html tags
     * @throws DSException  DSException
     *
     */
    public String generate_image_description(Map args)
            throws DSException {

        // Get the handle
        String handle = (String)args.get("handle");
        // Only handles containing "Collection-" are accepted; any other handle, or none, yields an
        // empty string rather than an error.
        if (handle == null || !handle.contains("Collection-"))
            return("");

        // Get the url prefix
        String sURLPrefix = (String)args.get("urlPrefix");
        // Without a prefix no usable link can be built, so the method gives up with "".
        if (sURLPrefix == null || sURLPrefix.length() < 1)
            return("");

        // Get all the images in the summary description, and check that these are actually there.
        String sTempOutput = "";
        DSCollection destCollection = null;
        DSObjectIterator imgIter = null;
        DSSession dssession = session.getDSSession();
        // A handle that does not resolve, or resolves to a non-collection (failed cast), is
        // reported as "" instead of an exception.
        try {
            destCollection = (DSCollection)dssession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
            imgIter = destCollection.children(new DSSelectSet("summary"));	
        } catch (Exception err) {
            return("");
        }

        // Any failure while walking the children, such as a document without a preferred
        // rendition, discards everything gathered so far and returns "".
        try {
            DSObject dsObject = null;
            while (imgIter.hasNext()) {
                dsObject = imgIter.nextObject();
                if (dsObject instanceof DSDocument) {
                    DSVersion preferredVersion = ((DSDocument)dsObject).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                    DSRendition preferredRendition = preferredVersion.getPreferredRendition(new DSSelectSet("rendition_type"));
                    String rendition_type = preferredRendition.getRenditionType();
                    
                    // Only JPEG renditions are listed; other documents and non-document children
                    // are skipped silently.
                    if (rendition_type.equals("image/jpeg")) {  
                        // Entries are joined by ";;" and each splits link from summary with "||",
                        // e.g. "p/Get/Document-1||A;;p/Get/Document-2||B". Apostrophes in the
                        // summary become &#39; so the text can sit inside single-quoted markup.
                        if (sTempOutput.isEmpty() ) {
                            sTempOutput = ( sURLPrefix + "/Get/" + dsObject.getHandle().toString() + "||" + dsObject.getSummary().replaceAll("'", "&#39;"));
                        } else {
                            sTempOutput += (";;" + sURLPrefix + "/Get/" + dsObject.getHandle().toString() + "||" + dsObject.getSummary().replaceAll("'", "&#39;") );
                        }
                    }
                }
            }
        } catch (Exception err) {
            return("");
        }

        // Return the formatted string!
        return(sTempOutput);
    }

    /**
     * @return true if keeping track of multiple group managers, false if not.
     *
     * Here in config because this comes straight out of config, rather than being in
     * privs.
     */
    public boolean enable_multiple_group_managers()
            throws DSException {
        return config.enableMultipleGroupManagers(session.getLoginPrincipal(),session.getDSSession());
    }

    /**
     * Is the Duplicate Finder enabled?
     * @return the status of the duplicate finder
     */
    public boolean enable_duplicate_finder()
            throws DSException {
        return config.getEnableDuplicateFinder(session.getLoginPrincipal(),session.getDSSession());
    }

    /**
     * Gets the value of the site style
     * @return value of the site style
     */
    public String site_style()
            throws DSException {
        return config.getSiteStyle(session.getDSSession());
    }

    /**
     * returns whether subscription is enabled in the system
     * @return true if subscription is enabled
     */
    public boolean subscriptions_enabled()
            throws DSException {
        return config.subscriptions_enabled(session.getDSSession());
    }

    /**
     * Get the host name
     *
     * @return  String representing the host name
     */
    public String host_name()
            throws DSException {
        return getString("docushare.host");
    }

    /**
     * Get the HTTP protocol
     *
     * @return  String representing the HTTP protocol
     */
    public String http_protocol()
            throws DSException {
        return getString("docushare.amber.http_protocol");
    }

    /**
     * Get the port number
     *
     * @return  int representing the port number
     */
    public int http_port()
            throws DSException {
        // 8080 is used only when the key holds no value.
        int port = getInteger("docushare.amber.http_port", 8080);
        return port;
    }

    /**
     * Get the app's path
     *
     * @return  String representing the path
     */
    public String abs_path()
            throws DSException {
        return getString("docushare.amber.url_base");
    }

    public String getUrlAmberBase()
            throws DSException {
        return getString("docushare.amber.url_base");
    }

    /**
     * Get the mail list delimiter
     *
     * @return  The delimiter
     */
    public String mail_list_delimiter()
            throws DSException {
        return getString("docushare.amber.mail_list_delimiter");
    }

    /**
     * Get the command base that was used to generate a command reference.
     *
     * @return  String representing the command base
     */
    public String cmd_base() {
        return session.getCommandBase();
    }

    /**
     * Get the base url used by the command pages
     *
     * @return  String representing the base url for building a command string
     */
    public String dsweb_home()
            throws DSException {
        // The command URL is the amber base followed directly by url_command, with no separator
        // added, so the configured values must supply any slash.
        return getUrlAmberBase()
                + getString("docushare.amber.url_command");
    }

    /**
     * Get the base url used by the admin pages
     *
     * @return  String representing the current base url for the administration page
     */
    public String admin_home()
            throws DSException {
        return getUrlAmberBase()
                + getString("docushare.amber.url_admin");
    }

    /**
     * Get the site name
     *
     * @return  String representing the site name
     */
    public String site_name()
            throws DSException {
        String siteName = getString("docushare.amber.site_name");
        // Fall back to the product name when license feature 46 is not enabled
        if (!session.getDSSession().isEnabled(46L))
            siteName = "DocuShare";
        return siteName;
    }

    /**
     * Get the  mime type guessing parameter
     *
     * @return true if guessing is enabled else false
     */
    public boolean enableGuessFiletype()
            throws DSException {
        return getBoolean("docushare.enable_guess_mimetype", false);

    }

    /**
     * Get the drag drop files limit
     *
     * @return A value indicating the drag & drop file limit
     */
    public int getDragDropFileLimit()
            throws DSException {
        return getInteger("docushare.amber.drag_drop_file_limit", 200);
    }

    /**
     * Get all the mime types in the system
     *
     * @return List of mime types in VDF format
     */
    public VDFArrayList mime_types()
            throws DSException {
        VDFArrayList mimeTypeList = new VDFArrayList();

        DSMimeType[] mimetypes = getSessionMimeTypes();
        // Sorted on each call by localized label, so the order depends on the session locale.
        Arrays.sort(mimetypes,new MimeTypeComparator(this.session.getLocale()));
        for (int i=0; i < mimetypes.length; i++)
            mimeTypeList.add(new VDFMimeTypeImpl(mimetypes[i],session));
        return mimeTypeList;
    }

    /**
     * Get a mimetype by name
     */
    public VDFMimeType mime_type(Map argmap)
            throws VDFInvalidArgumentException, DSException {
        String mimetype = (String)argmap.get("mime_type");
        // A missing argument is an error, but an unknown type is not: the loop below falls back to
        // a bare placeholder type.
        if (mimetype == null)
            throw new VDFInvalidArgumentException("mime_type", null);
        DSMimeType[] mimetypes = getSessionMimeTypes();
        for (int i=0; i < mimetypes.length; i++)
            if (mimetypes[i].getType().equals(mimetype))
                return new VDFMimeTypeImpl(mimetypes[i],session);
        // not found
        return new VDFMimeTypeImpl(new DSMimeType(new MimeType(mimetype, false, false, false, false, false, "", new String [] {})),session);
    }

    /**
     * Get a set of mimetypes by type names
     * @param argmap map of mime types
     * @return list of mime types
     */
    public VDFArrayList get_mime_types(Map argmap)
            throws VDFInvalidArgumentException, DSException {
        String mimeTypesArg = (String)argmap.get("mime_types");
        if (mimeTypesArg == null)
            throw new VDFInvalidArgumentException("mime_types", null);
        DSMimeType[] allMimeTypes = getSessionMimeTypes();
        // Names are split on runs of spaces; the result follows the order of the request, and a
        // name matching no known type is dropped.
        String[] mimeTypes = mimeTypesArg.split(" +");
        VDFArrayList all = new VDFArrayList();
        
        for (int i=0; i < mimeTypes.length; i++) {
            String curr = mimeTypes[i];
            for (int j=0; j < allMimeTypes.length; j++) {
                if (allMimeTypes[j].getType().equals(curr)) {
                    VDFMimeTypeImpl mt = new VDFMimeTypeImpl(allMimeTypes[j], session);
                    all.add(mt);
                }
            }
        }
        return all;
    }

    /**
     * Get the mime type icon for the given class name
     * @param type the name of the mimetype to get the icon for
     * @return mimetype icon
     */
    public String getMimeTypeIcon(String type)
            throws DSException {
        return config.getMimeTypeIcon(type,session.getDSSession());
    }

    /**
     * Get the large mime type icon for a given class name
     * @param type the name of the mimetype to get the icon for
     * @return large mimetype icon
     */
    public String getLargeMimeTypeIcon(String type)
            throws DSException {
        return config.getLargeMimeTypeIcon(type,session.getDSSession());
    }

    /**
     * Get all the mime types in the system
     *
     * @return array of mime types
     */
    private DSMimeType[] getSessionMimeTypes()
            throws DSException {
        return config.getSessionMimeTypes();
    }

    /**
     * Get the default login domain
     *
     * @return  String representing the domain
     */
    public String default_login_domain()
            throws DSException {
        return getString("docushare.default_login_domain");
    }

    /**
     * Get the conauth server version
     *
     * @return  String representing the conauth server version
     */
    public String version()
            throws DSException {
        return getString("docushare.version");
    }

    /**
     * Get the conauth server version with stripped zeros
     *
     * @return  String representing the conauth server version
     */
    public String short_version()
            throws DSException {
        return stripLeadingZeros(version());
    }

    /**
     * Get the conauth server build
     *
     * @return  String representing the conauth server version
     */
    public String build() throws DSException {
        return getString("docushare.build");
    }

    /**
     * Get the conauth server build with stripped zeros
     *
     * @return  String representing the conauth server version
     */
    public String short_build() throws DSException {
        return stripLeadingZeros(build());
    }

    /**
     * Get the conauth server build for solaris
     *
     * @return  String representing the conauth server version
     */
    public String buildSolaris() throws DSException {
        return getString("docushare.build.solaris");
    }

    /**
     * Get the conauth server build for solaris with stripped zeros
     *
     * @return  String representing the conauth server version
     */
    public String short_buildSolaris() throws DSException {
        return stripLeadingZeros(buildSolaris());
    }

    /**
     * Get the conauth server build for Linux
     *
     * @return  String representing the conauth server version
     */
    public String buildLinux() throws DSException {
        return getString("docushare.build.linux");
    }

    /**
     * Get the conauth server build for Linux with stripped zeros
     *
     * @return  String representing the conauth server version
     */
    public String short_buildLinux() throws DSException {
        return stripLeadingZeros(buildLinux());
    }

    /**
     * Get the conauth server edition
     * @return  String representing the conauth server edition
     */
    public String edition()
            throws DSException {
        return getString("docushare.edition");
    }

    /**
     * Strips the leading zeros from an internal build/version number string.
     *
     * @param build_version  String representing the build/version string
     *            E.g. "2.00.1332" ==> "2.0.1332"
     * @return  String representing the stripped down build/version string
     */
    private String stripLeadingZeros(String build_version) {
        // Each dot-separated part loses at most one leading zero, and a part of just "0" is kept,
        // e.g. "2.00.1332" becomes "2.0.1332" and "3.007" becomes "3.07".
        StringBuffer sbuf = new StringBuffer();
        // Returning the delimiters as tokens lets the dots be appended back unchanged.
        StringTokenizer stok = new StringTokenizer(build_version, ".", true);

        if (stok.countTokens() > 0) {
            String strip = null;
            while (stok.hasMoreTokens()) {
                strip = stok.nextToken();

                if (strip.length() > 1 && strip.startsWith("0")) {
                    strip = strip.substring(1);
                }
                sbuf.append(strip);
            }
        } else
            sbuf.append(build_version);

        return sbuf.toString();
    }

    /**
     * Get the conauth server patches
     *
     * @return  list of the conauth server patches
     */
    public VDFArrayList patches()
            throws DSException {
        VDFArrayList list = new VDFArrayList();
        String[] patches = config.getPatches(session.getDSSession());
        // If no patches, no patches!
        // A single entry gets a normalized space after each comma
        if (patches != null) {
            // Only a single entry is normalized, so that commas in it are followed by exactly one
            // space; with several entries each is listed as is.
            if (patches.length == 1 && patches[0] != null)
                patches[0] = patches[0].replaceAll(",[ \t]{0,}", ", ");

            for(int i=0;i<patches.length;i++){
                VDFSimpleObject obj =new VDFSimpleObject();
                obj.put("name", patches[i]);
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Get extensions currently loaded for conauth server
     *
     * @return  list of the conauth server extensions
     */
    public VDFArrayList extensions()
            throws DSException {
        VDFArrayList list = new VDFArrayList();
        for ( String extension : config.getExtensions(session.getDSSession()) ) {
            VDFSimpleObject obj =new VDFSimpleObject();
            obj.put("name", extension);
            list.add(obj);
        }
        return list;
    }

    /**
     * Cached result of the read-only system mode check
     */
    private Object is_read_only = null;

    public int read_only()
            throws DSException {
        // The system mode is read once per object and cached, so a later mode change is not seen
        // by this instance. Mode 2 counts as read-only.
        if (is_read_only == null) {
            DSSession dssession = this.session.getDSSession();
            is_read_only = (dssession.getSystemMode() == 2) ? Boolean.TRUE : Boolean.FALSE;
        }

        // Returned as 1 or 0 rather than a boolean for the templates that consume it.
        return(is_read_only == Boolean.TRUE) ? 1 : 0;
    }

    public boolean show_msg()
            throws DSException {
        return getBoolean("docushare.amber.show_msg", false);
    }

    public String admin_msg()
            throws DSException {
        // The message is hidden, returning "", unless show_msg is set.
        if (getBoolean("docushare.amber.show_msg", false)) {
            return getString("docushare.amber.admin_msg");
        }
        return "";
    }

    public String toExternalForm() {
        return "[Config object]";
    }

    /**
     * Get the classIconPath using the classname and the list of icons
     * 
     * @param classname
     * @return the path of the class icon for the classname
     */
    public String getClassIconPath(String classname)
            throws DSWebException, DSException {
        Map map = config.getClassIcons(session.getDSSession());
        if (map == null)
            throw new DSWebInvalidConfigException("docushare.amber.class_icons");
        String icon = (String)(map.get(classname));
        // Classes without their own icon fall back to the Collection icon, which may itself be
        // null if the map lacks that entry.
        if (icon == null)
            // revert to collection icon
            icon = (String)(map.get("Collection"));
        return icon;
    }

    /**
     * Get the classIconPath using the classname and the list of icons
     * 
     * @param classname
     * @return the path of the large class icon for the classname
     */
    public String getLargeClassIconPath(String classname)
            throws DSWebException, DSException {
        Map map = config.getLargeClassIcons(session.getDSSession());
        if (map == null)
            throw new DSWebInvalidConfigException("docushare.amber.large_class_icons");
        String icon = (String)(map.get(classname));
        if (icon == null)
            // revert to collection icon
            icon = (String)(map.get("Collection"));
        return icon;
    }

    /**
     * Get the new period
     *
     * @return the new period in days
     */
    public int getNewPeriod()
            throws DSException {
        return getInteger("docushare.amber.new_period", 4);
    }

    public boolean enableJavascript()
            throws DSException {
        return getBoolean("docushare.amber.enable_javascript", true);
    }

    /**
     * Get the backgroud color of the homepage
     *
     * @return  String returns the homepage backgroud color
     */
    public String bgcolor()
            throws DSException {
        return getString("docushare.amber.default_bg_color");
    }

    /**
     * Get the backgroud image
     *
     * @return	String representing the background image url.
     **/
    public String background()
            throws DSException {
        String background = getString("docushare.amber.default_background");
        if (background == null) {
            return "";
        }
        background = background.trim();
        if (background.length() == 0) {
            return "";
        }
        // A bare file name is placed under the amber "images/" folder; absolute paths and URLs
        // containing "://" are used as they are.
        if (background.startsWith("/") == false &&
                background.indexOf("://") == -1) {

            // Background is a simple image filename
            String base = ConfigManager.getInstance().getDSConfig().getUrlAmberBase();
            background = base + "images/" + background;
        }
        return background;
    }

    /**
     * Get the company logo image
     *
     * @return  String returns the company logo image filename
     */
    public String company_logo()
            throws DSException {
        String logo = getString("docushare.amber.company_logo");
        // A blank or missing logo falls back to the spacer image.
        if (logo == null || logo.trim().length() == 0)
            return "local/sp.gif";
        else
            return logo;
    }

    /**
     * Get the company logo width
     *
     * @return	int representing the width of the company logo.
     **/
    public int company_logo_width()
            throws DSException {
        int width = getInteger("docushare.amber.company_logo_width", 120);
        return width;
    }

    /**
     * Get the company logo height
     *
     * @return	int representing the height of the company logo.
     **/
    public int company_logo_height()
            throws DSException {
        int height = getInteger("docushare.amber.company_logo_height", 30);
        return height;
    }

    /**
     * Get the company name
     *
     * @return  String returns company name
     */
    public String company_name()
            throws DSException {
        return getString("docushare.amber.company_name");
    }

    /**
     * Get the welcome message for homepage
     *
     * @return	String representing the welcome message text.
     **/
    public String welcomeMessage()
            throws DSException {
        return getString("docushare.amber.home_page_welcome_logo");
    }

    /**
     * Get the default number of items per page
     *
     * @return	number of items per page
     **/
    public int getNumItemsParPage()
            throws DSException {
        return 5;
    }

    /**
     * Get a localised message for this key and locale
     *
     */
    public String getMessage(String key, Locale locale) {
        return config.getMessage(key, locale);
    }

    /**
     * Get a localised message for this params key
     * Param may have zero or up to two arguments.
     * The arguments will be substituted in message output.
     *
     */
    public String getMessage(Map args)
            throws DSException {
        String key = (String)args.get("key");
        String arg1 = (String)args.get("arg1");
        String arg2 = (String)args.get("arg2");
        String message = "";

        if (arg1 == null &&
                arg2 == null) {
            message = config.getMessage(key, session.getLocale());
        } else {
            Object[] arguments = null;
            // Arguments are packed without gaps, so a lone arg2 fills the first placeholder, not
            // the second.
            if (arg1 != null && arg2 == null)
                arguments = new Object[] {arg1};
            else if (arg1 == null && arg2 != null)
                arguments = new Object[] {arg2};
            else
                arguments = new Object[] {arg1, arg2};
            message = config.getMessage(key, arguments, session.getLocale());
        }
        return message;
    }

    /**
     * Get the localized message for an error that has occurred within an application. This is
     * possible as amber can request that a dataprov/application add a message, which amber will
     * then retrieve.
     *
     * @param   args   Specifies two objects to retrieve the message
     *                   key = the key of the value in the resource bundle
     *                   applMessageDBName = the name of the application, as well as the name
     *                                       of the resource bundle.
     * @return  The localized error message for the given application
     */
    public String getApplicationMessage(Map args)
            throws DSWebException {
        try {
            String key = (String)args.get("key");
            String applMessageDBName = (String)args.get("applMessageDBName");

            ApplicationMessageDB messageDB = ApplicationMessageDB.getInstance();
            return messageDB.getMessage(applMessageDBName, session.getLocale(), key);
        } catch (JDOMException jdom) {
            throw new DSWebSystemException(jdom);
        } catch (IOException ioe) {
            throw new DSWebSystemException(ioe);
        }
    }

    /**
     * Return the collection icon
     *
     * @return	String representing the local icon
     **/
    public String get_collection_icon()
            throws DSWebException, DSException {
        return getClassIconPath("Collection");
    }

    /**
     * Return an icon
     *
     * @param	args contains one argument, "classname"
     * @return	String representing the icon URL
     **/
    public String get_collection_icon(Map args)
            throws DSWebException, DSException {
        String classname = (String)args.get("classname");
        if (classname == null) classname = "Collection";
        return getClassIconPath(classname);
    }

    /**
     * Helper: to provide a reusable comparison for sorting mime types.
     * Mime types are sorted by their localized labels.
     */
    public class MimeTypeComparator implements Comparator {
        private Collator collator;

        /**
         * The collator follows the session locale so labels sort in that language's order.
         */
        MimeTypeComparator(Locale locale) {
            collator = Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2) {
            DSMimeType e1 = (DSMimeType)o1;
            DSMimeType e2 = (DSMimeType)o2;
            VDFMimeType m1 = new VDFMimeTypeImpl(e1, session);
            VDFMimeType m2 = new VDFMimeTypeImpl(e2, session);

            // A label that cannot be read compares as equal rather than aborting the sort.
            try {
                return collator.compare(m1.labelString(), m2.labelString());
            } catch (Exception ex) {
                return 0;
            }
        }
    };

    /**
     * getter
     */
    public String email_filing_mode()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        String strMode = "single";
        Integer mode = (Integer)config.get("docushare.default_rm_filling_mode",dssession);
        // The stored value must be an Integer; if the key is unset, unboxing throws. Values other
        // than 1 to 3 keep "single".
        switch (mode) {
            case 1:
                strMode = "single";
                break;
            case 2:
                strMode = "separate";
                break;
            case 3:
                strMode = "both";
                break;
        }

        return strMode;
    }

    /**
     * Getter
     */
    public String version_retention()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        String strMode = "all";
        Boolean mode = (Boolean)config.get("docushare.retain_all_record_versions", dssession);
        // An unset key makes the unboxing throw rather than defaulting.
        if (!mode.booleanValue()) {
            strMode = "preferred";
        } else {
            strMode = "all";
        }
        return strMode;
    }

    /**
     * Getter
     */
    public boolean enable_checkout_office_integration()
            throws DSException {
        return getBoolean("docushare.enable_checkout_mso", false);
    }

    /**
     * Getter
     */
    public boolean enable_title_office_integration()
            throws DSException {
        return getBoolean("docushare.enable_title_view_mso", false);
    }
    /**
     * Getter
     */
    public String webdav_prefix_edit_ms_word()
            throws DSException {
        return getString("docushare.prefix_edit_msword");
    }
    /**
     * Getter
     */
    public String webdav_prefix_view_ms_word()
            throws DSException {
        return getString("docushare.prefix_view_msword");
    }

    public String webdav_prefix_edit_ms_excel()
            throws DSException {
        return getString("docushare.prefix_edit_msexcel");
    }
    /**
     * Getter
     */
    public String webdav_prefix_view_ms_excel()
            throws DSException {
        return getString("docushare.prefix_view_msexcel");
    }
    /**
     * Getter
     */
    public String webdav_prefix_edit_ms_powerpoint()
            throws DSException {
        return getString("docushare.prefix_edit_mspowerpoint");
    }
    /**
     * Getter
     */
    public String webdav_prefix_view_ms_powerpoint()
            throws DSException {
        return getString("docushare.prefix_view_mspowerpoint");
    }

    /**
     * Getter
     */
    public String getUrlWebdavBase()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        return config.getUrlWebdavBase(dssession);
    }

    /**
     * Getter
     */
    public String registry_access()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        return config.registry_access(dssession);

    }

    /**
     * Getter
     */
    public String site_access()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        return config.site_access(dssession);
    }

    /**
     * Getter
     */
    public String account_authority()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        return config.account_authority(dssession);
    }
    public String group_authority()
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        return config.group_authority(dssession);
    }


    //======================================================================

    public boolean getBoolean(String key, boolean defaultValue)
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        // Values are cast to the expected type, so a key stored with a different type raises
        // ClassCastException; only absent values take the default.
        Boolean b = (Boolean)config.get(key,dssession);
        if (b == null) {
            return defaultValue;
        }
        return b.booleanValue();
    }

    public String getString(String key)
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        String s = (String)config.get(key,dssession);
        // Absent strings read as "", never null, which makes the null check in background()
        // unreachable in practice.
        if (s == null) {
            return "";
        }
        return s;
    }

    public int getInteger(String key, int defaultValue)
            throws DSException {
        DSSession dssession = this.session.getDSSession();
        Integer i = (Integer)config.get(key,dssession);
        if (i == null) {
            return defaultValue;
        }
        return i.intValue();
    }
}
