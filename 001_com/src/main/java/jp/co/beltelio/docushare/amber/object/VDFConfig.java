package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/**
 * VDFConfig contains functions specific to the site configuration
 *
 * @see VDFProxyObject
 */
public interface VDFConfig extends VDFProxyObject {
    /**
     * Get the value of the specified key.
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param key the key
     * @return The key value.
     * @exception DSException
     */
    public Object get(String key) throws DSException;

    /**
     * Get the value of the specified key as a string.
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The key value in string format.
     * @exception DSException
     */
    public String get(Map params) throws DSException;

    /**
     * Returns if JavaScript enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean enable_javascript() throws DSException;

    /**
     * Returns if persistent login is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_persistent_login();

    /**
     * Returns if thumbnail is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean enable_thumbnail() throws DSException;

    /**
     * Returns if security icons settings enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean enable_security_icon() throws DSException;

    /**
     * Returns the home page
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The home page.
     * @exception DSException
     */
    public String get_home_page() throws DSException;

    /**
     * Returns if Multiple Group Managers is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_multiple_group_managers() throws DSException;

    /**
     * Returns if subscriptions is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean subscriptions_enabled() throws DSException;

    /**
     * Returns if Duplicate Finder is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_duplicate_finder() throws DSException;

    /**
     * Returns host name
     *
     * @return The host name.
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public String host_name() throws DSException;

    /**
     * Returns HTTP port
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The HTTP port.
     * @exception DSException
     */
    public int http_port() throws DSException;

    /**
     * Returns HTTP protocol
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The HTTP protocol.
     * @exception DSException
     */
    public String http_protocol() throws DSException;

    /**
     * Returns absolute path
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The absolute path.
     * @exception DSException
     */
    public String abs_path() throws DSException;

    /**
     * DEPRECATED - it purports to return the full absolute path, but it doesn't; users should use the UrlStem
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The url amber base.
     * @exception DSException
     */
    public String getUrlAmberBase() throws DSException;

    /**
     * Returns command base
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The command base.
     */
    public String cmd_base();

    /**
     * Returns dsweb home
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The dsweb home.
     * @exception DSException
     */
    public String dsweb_home() throws DSException;

    /**
     * Returns the admin home
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The admin home.
     * @exception DSException
     */
    public String admin_home() throws DSException;

    /**
     * Returns site name
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The site name.
     * @exception DSException
     */
    public String site_name() throws DSException;

    /**
     * Returns site style
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The site style.
     * @exception DSException
     */
    public String site_style() throws DSException;

    /**
     * Returns mail list delimiter
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The mail list delimiter.
     * @exception DSException
     */
    public String mail_list_delimiter() throws DSException;

    /**
     * Returns enable guess filetype
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The enable guess filetype value.
     * @exception DSException
     */
    public boolean enableGuessFiletype() throws DSException;

    /**
     * Returns drag drop file limit
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The drag drop file limit value.
     * @exception DSException
     */
    public int getDragDropFileLimit() throws DSException;

    /**
     * Returns the mime types
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The mime types.
     * @exception DSException
     */
    public VDFArrayList mime_types() throws DSException;

    /**
     * Get a registered MIME type specified by the extension.
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The VDFMimeType.
     * @exception VDFInvalidArgumentException
     * @exception DSException
     */
    public VDFMimeType mime_type(Map params) throws VDFInvalidArgumentException, DSException;

    /**
     * Get all MIME types which are registered for the specified extension.
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The mime types.
     * @exception VDFInvalidArgumentException
     * @exception DSException
     */
    public VDFArrayList get_mime_types(Map params) throws VDFInvalidArgumentException, DSException;

    /**
     * Gets the mime type icon
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param mimetype the mime type
     * @return The mime type icon
     * @exception DSException
     */
    public String getMimeTypeIcon(String mimetype) throws DSException;

    /**
     * Returns large mime type icon for objects that have large (32x32) icons
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param mimetype the mime type
     * @return The mime type icon
     * @exception DSException
     */
    public String getLargeMimeTypeIcon(String mimetype) throws DSException;

    /**
     * Returns default login domain
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The default login domain.
     * @exception DSException
     */
    public String default_login_domain() throws DSException;

    /**
     * Returns DocuShare version
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The DocuShare version.
     * @exception DSException
     */
    public String version() throws DSException;

    /**
     * Returns short version
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The short version.
     * @exception DSException
     */
    public String short_version() throws DSException;

    /**
     * Returns build
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The build.
     * @exception DSException
     */
    public String build() throws DSException;

    /**
     * Returns short build
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The short build.
     * @exception DSException
     */
    public String short_build() throws DSException;

    /**
     * Returns build solaris
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The build solaris.
     * @exception DSException
     */
    public String buildSolaris() throws DSException;

    /**
     * Returns short build solaris
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The short build solaris.
     * @exception DSException
     */
    public String short_buildSolaris() throws DSException;

    /**
     * Returns build linux
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The build linux.
     * @exception DSException
     */
    public String buildLinux() throws DSException;

    /**
     * Returns short build linux
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The short build linux.
     * @exception DSException
     */
    public String short_buildLinux() throws DSException;

    /**
     * Returns DocuShare edition
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The DocuShare edition.
     * @exception DSException
     */
    public String edition() throws DSException;

    /**
     * Returns patches
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFArrayList of patches.
     * @exception DSException
     */
    public VDFArrayList patches() throws DSException;

    /**
     * Returns docushare extensions
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The VDFArrayList List of docushare extensions.
     * @exception DSException
     */
    public VDFArrayList extensions() throws DSException;

    /**
     * Returns if DocuShare in read only mode
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The read only mode value
     * @exception DSException
     */
    public int read_only() throws DSException;

    /**
     * Returns if message is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean show_msg() throws DSException;

    /**
     * Returns the admin message
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The admin message.
     * @exception DSException
     */
    public String admin_msg() throws DSException;

    /**
     * Returns the class icon path
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param classname the class name
     * @return The class icon path.
     * @exception DSWebException
     * @exception DSException
     */
    public String getClassIconPath(String classname) throws DSWebException, DSException;

    /**
     * Returns large class icon for objects that have large (32x32) icons
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param className the class name
     * @return The large class icon
     * @exception DSWebException
     * @exception DSException
     */
    public String getLargeClassIconPath(String className) throws DSWebException, DSException;

    /**
     * Returns the new period
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The new period.
     * @exception DSException
     */
    public int getNewPeriod() throws DSException;

    /**
     * Returns if JavaScript enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enableJavascript() throws DSException;

    /**
     * Return background color
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The background color value.
     */
    public String bgcolor() throws DSException;

    /**
     * Returns background
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The background value.
     */
    public String background() throws DSException;

    /**
     * Returns company logo
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The company logo.
     */
    public String company_logo() throws DSException;

    /**
     * Returns company logo width
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The company logo width.
     */
    public int company_logo_width() throws DSException;

    /**
     * Returns company logo height
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The company logo height.
     */
    public int company_logo_height() throws DSException;

    /**
     * Returns company name
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The company name.
     */
    public String company_name() throws DSException;

    /**
     * Returns welcome message
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The welcome message.
     */

    public String welcomeMessage() throws DSException;

    /**
     * Returns number of items per page
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The number of items per page.
     * @exception DSException
     */
    public int getNumItemsParPage() throws DSException;

    /**
     * Returns the message
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param key the key
     * @param locale the locale
     * @return The message value.
     */
    public String getMessage(String key, Locale locale);

    /**
     * Gets the message
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params The parameters map.
     * @return The message.
     * @exception DSException
     */
    public String getMessage(Map params) throws DSException;

    /**
     * Gets the application's message
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The application's message.
     * @exception DSWebException
     */
    public String getApplicationMessage(Map params) throws DSWebException;

    /**
     * Returns if WYSIWYG editor is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_wysiwyg() throws DSException;

    /**
     * Gets if homepage_image has been enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_homepage_image() throws DSException;

    /**
     * Returns the homepage image url
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The homepage image url.
     * @exception DSException
     */
    public String homepage_image_url() throws DSException;

    /**
     * Returns the generate image description
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The generate image description.
     * @exception DSException
     */
    public String generate_image_description(Map params) throws DSException;

    /**
     * Returns if routing is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_routing() throws DSException;

    /**
     * Returns if scanning is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_scanning() throws DSException;

    /**
     * Returns if MIME type should be used for the viewer
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean enable_htmlview() throws DSException;

    /**
     * Returns the configured collection icon
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The collection icon.
     */
    public String get_collection_icon() throws DSWebException, DSException;

    /**
     * Returns the configured collection icon
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @param params the parameters
     * @return The collection icon.
     */
    public String get_collection_icon(Map params) throws DSWebException, DSException;

    /**
     * Return the mode (Move or Copy) for the email filing option
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The specified email filing mode
     * @exception DSException
     */
    public String email_filing_mode() throws DSException;

    /**
     * Returns version retention
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The version retention.
     * @exception DSException
     */
    public String version_retention() throws DSException;

    /**
     * Returns if checkout office integration is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean enable_checkout_office_integration() throws DSException;

    /**
     * Returns if title office integration is enabled
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     * @exception DSException
     */
    public boolean enable_title_office_integration() throws DSException;

    /**
     * Returns the edit prefix for ms word webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The edit prefix for ms word webdav access.
     * @exception DSException
     */
    public String webdav_prefix_edit_ms_word() throws DSException;

    /**
     * Returns the view prefix for ms word webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The view prefix for ms word webdav access.
     * @exception DSException
     */
    public String webdav_prefix_view_ms_word() throws DSException;

    /**
     * Returns the edit prefix for ms excel webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The edit prefix for ms excel webdav access.
     * @exception DSException
     */
    public String webdav_prefix_edit_ms_excel() throws DSException;

    /**
     * Returns the view prefix for ms excel webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The view prefix for ms excel webdav access.
     * @exception DSException
     */
    public String webdav_prefix_view_ms_excel() throws DSException;

    /**
     * Returns the edit prefix for ms powerpoint webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The edit prefix for ms powerpoint webdav access.
     * @exception DSException
     */
    public String webdav_prefix_edit_ms_powerpoint() throws DSException;

    /**
     * Returns the view prefix for ms powerpoint webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The view prefix for ms powerpoint webdav access.
     * @exception DSException
     */
    public String webdav_prefix_view_ms_powerpoint() throws DSException;

    /**
     * Returns the base URL for webdav access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The base url for webdav access.
     * @exception DSException
     */
    public String getUrlWebdavBase() throws DSException;

    /**
     * Returns registry access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The registry access.
     * @exception DSException
     */
    public String registry_access() throws DSException;

    /**
     * Returns site access
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The site access.
     * @exception DSException
     */
    public String site_access() throws DSException;

    /**
     * Returns account authority
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The account authority.
     * @exception DSException
     */
    public String account_authority() throws DSException;

    /**
     * Returns group authority
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code></code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The group authority.
     * @exception DSException
     */
    public String group_authority() throws DSException;

    /**
     * DEPRECATED - use get(Map params)
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The true value
     */
    public boolean getBoolean(String key, boolean flag) throws DSException;

    /**
     * DEPRECATED - use get(Map params)
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return The getString value.
     * @exception DSException
     */
    public String getString(String key) throws DSException;

    /**
     * DEPRECATED - use get(Map params)
     *
     * @see VDFConfig
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     *
     * @return the integer value
     * @exception DSException
     */
    public int getInteger(String key, int i) throws DSException;

}
