/*
 * Exposes site configuration to page templates for one session. Most accessors read a key from the
 * DSConfig obtained at construction, passing the session's DSSession, through getBoolean,
 * getString or getInteger; these give a default when the key is absent, and for strings the
 * default is "". Some accessors derive their result: URLs built on url_base, version strings with
 * leading zeros dropped, MIME type lists wrapped in VDFMimeTypeImpl and sorted by label for the
 * session locale, and class icons that fall back to the "Collection" entry. The read-only flag is
 * computed on the first call and kept for the life of the instance.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.impl.server.MimeType;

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

public class VDFConfigImpl extends VDFBaseProxyObject implements VDFConfig {
    /**
     * Fetched once in the constructor; per-session values come from passing session.getDSSession()
     * on each lookup.
     */
    private DSConfig config;

    public VDFConfigImpl(VDFSession session) {
        super(session);
        config = ConfigManager.getInstance().getDSConfig();
    }

    public Object get(String key) throws DSException {
        // Returns the raw value without casting; the typed helpers at the end cast it.
        return config.get(key, session.getDSSession());
    }

    public boolean enable_javascript() throws DSException {
        return getBoolean("docushare.amber.enable_javascript", true);
    }

    public boolean enable_wysiwyg() throws DSException {
        // WYSIWYG needs both its own flag and JavaScript; if either is off, it is disabled.
        return (getBoolean("docushare.amber.enable_wysiwyg", true) &&
                enable_javascript());
    }

    public boolean enable_persistent_login() {
        return config.enablePersistentLogin();
    }

    public boolean enable_thumbnail() throws DSException {
        return getBoolean("docushare.amber.enable_thumbnail", false);
    }

    public boolean enable_routing() throws DSException {
        return config.getEnableRouting(session.getDSSession());
    }
    
    public boolean enable_scanning() throws DSException {
        return config.getEnableScanning(session.getDSSession());
    }

    public boolean enable_htmlview() throws DSException {
        return getBoolean("docushare.amber.enable_htmlview", false);
    }

    public boolean enable_security_icon() throws DSException {
        return config.enableSecurityIcon(session.getLoginPrincipal(), session.getDSSession());
    }

    public String get_home_page()  throws DSException {
        return config.getHomePage(session.getDSSession());
    }

    public boolean enable_multiple_group_managers() throws DSException {
        return config.enableMultipleGroupManagers(session.getLoginPrincipal(), session.getDSSession());
    }
	
    public boolean enable_duplicate_finder() throws DSException {
        return config.getEnableDuplicateFinder(session.getLoginPrincipal(), session.getDSSession());
    }

    public String site_style() throws DSException {
        return config.getSiteStyle(session.getDSSession());
    }

    public boolean subscriptions_enabled() throws DSException {
        return config.subscriptions_enabled(session.getDSSession());
    }

    public String host_name() throws DSException {
        return getString("docushare.host");
    }

    public String http_protocol() throws DSException {
        return getString("docushare.amber.http_protocol");
    }

    public int http_port() throws DSException {
        // Defaults to 8080 when the key is absent; a stored value that is not an Integer makes
        // getInteger throw ClassCastException.
        int port = getInteger("docushare.amber.http_port", 8080);
        return port;
    }

    public String abs_path() throws DSException {
        // Reads the same key as getUrlAmberBase, so both always return the same value.
        return getString("docushare.amber.url_base");
    }

    public String getUrlAmberBase() throws DSException {
        return getString("docushare.amber.url_base");
    }

    public String mail_list_delimiter() throws DSException {
        return getString("docushare.amber.mail_list_delimiter");
    }

    public String cmd_base() {
    	return session.getCommandBase();
    }

    public String dsweb_home() throws DSException {
        // Plain string concatenation, so any slash between the two parts must come from the
        // configured values.
        return getUrlAmberBase() + getString("docushare.amber.url_command");
    }

    public String admin_home() throws DSException {
        return getUrlAmberBase() + getString("docushare.amber.url_admin");
    }

    public String site_name() throws DSException {
        String siteName = getString("docushare.amber.site_name");
        // Without feature 46 the product name is shown instead of the configured site name
        if (!session.getDSSession().isEnabled(46L)) {
            siteName = "DocuShare";
        }
        return siteName;
    }

    public boolean enableGuessFiletype() throws DSException {
        return getBoolean("docushare.enable_guess_mimetype", false);
    }

    public VDFArrayList mime_types() throws DSException {
        VDFArrayList mimeTypeList = new VDFArrayList();
        DSMimeType[] mimetypes = getSessionMimeTypes();
        // Arrays.sort reorders, in place, the array that getSessionMimeTypes returned; the
        // comparator orders by localized label.
        Arrays.sort(mimetypes, new MimeTypeComparator(session.getLocale()));
        for (int i = 0; i < mimetypes.length; i++) {
            mimeTypeList.add(new VDFMimeTypeImpl(mimetypes[i], session));
        }
        return mimeTypeList;
    }

    public VDFMimeType mime_type(Map argmap)
        throws VDFInvalidArgumentException, DSException
    {
        String mimetype = (String)argmap.get("mime_type");
        // Only a missing entry is rejected; a non-String value fails the cast with
        // ClassCastException.
        if(mimetype == null) throw new VDFInvalidArgumentException("mime_type", null);


        DSMimeType[] mimetypes = getSessionMimeTypes();
        for ( int i = 0; i < mimetypes.length; i++ ) {
            // Linear search for an exact, case-sensitive type match; the first match wins.
            if ( mimetypes[i].getType().equals(mimetype) ) {
                return new VDFMimeTypeImpl(mimetypes[i], session);
            }
        }

        // An unknown type still gets a wrapper, built on a new MimeType with five false flags, an
        // empty string and an empty array.
        return new VDFMimeTypeImpl(
                        new DSMimeType(
                            new MimeType(mimetype,
                                         false, false, false, false, false, "",
                                         new String[]{})
                            ), session);
    }


    public VDFArrayList get_mime_types(Map argmap)
        throws VDFInvalidArgumentException, DSException
    {
        String mimeTypesArg = (String)argmap.get("mime_types");
        if (mimeTypesArg == null) throw new VDFInvalidArgumentException("mime_types", null);

        DSMimeType[] allMimeTypes = getSessionMimeTypes();
        // Splits on runs of spaces, so "text/plain  image/gif" gives two names. A leading space
        // produces an empty first element.
        String[]     mimeTypes    = mimeTypesArg.split(" +");

        VDFArrayList  all  = new VDFArrayList();
        VDFMimeTypeImpl mt;

        // Results follow the order of the request. Names that match nothing are skipped, and a
        // name asked for twice is added twice.
        for (int i = 0; i < mimeTypes.length; ++i) {
            String curr = mimeTypes[i];
            for (int j = 0; j < allMimeTypes.length; ++j) {
                if (allMimeTypes[j].getType().equals(curr)) {
                    mt = new VDFMimeTypeImpl(allMimeTypes[j], session);
                    all.add(mt);
                }
            }
        }
        return all;
    }

    public String getMimeTypeIcon(String type) throws DSException {
        return config.getMimeTypeIcon(type, session.getDSSession());
    }

    public String getLargeMimeTypeIcon(String type) throws DSException {
        return config.getLargeMimeTypeIcon(type, session.getDSSession());
    }

    private DSMimeType[] getSessionMimeTypes() throws DSException {
        return config.getSessionMimeTypes();
    }

    public String default_login_domain() throws DSException {
        return getString("docushare.default_login_domain");
    }

    public String version() throws DSException {
        return getString("docushare.version");
    }

    public String short_version() throws DSException {
        return stripLeadingZeros(this.version());
    }

    public String build() throws DSException {
        return getString("docushare.build");
     }

    public String short_build() throws DSException {
        return stripLeadingZeros(this.build());
    }

    public String buildSolaris() throws DSException {
        return getString("docushare.build.solaris");
    }

    public String short_buildSolaris() throws DSException {
        return stripLeadingZeros(this.buildSolaris());
    }

    public String buildLinux() throws DSException {
        return getString("docushare.build.linux");
    }

    public String short_buildLinux() throws DSException {
        return stripLeadingZeros(this.buildLinux());
    }

    public String edition() throws DSException {
        return getString("docushare.edition");
    }

    // Drops one leading zero from each dot-separated part, e.g. "05.02" -> "5.2"
    private String stripLeadingZeros(String build_version) {
        StringBuffer sbuf = new StringBuffer();
        // Passing true makes the dots come back as tokens, so they are appended again and the
        // separators survive.
        StringTokenizer stok = new StringTokenizer(build_version, ".", true);
        if (stok.countTokens() > 0) {
            while (stok.hasMoreTokens()) {
                String strip = stok.nextToken();
                // Removes only one zero per part: "005" becomes "05", and a lone "0" is kept
                // because its length is 1.
                if (strip.length() > 1 && strip.startsWith("0")) {
                    strip = strip.substring(1);
                }
                sbuf.append(strip);
            }
        } else {
            // Covers input with no tokens, which is appended unchanged.
            sbuf.append(build_version);
        }
        return sbuf.toString();
    }

    public VDFArrayList patches() throws DSException {
        VDFArrayList              list = new VDFArrayList();
        String[]              patches = config.getPatches(session.getDSSession());
        // A null patch array yields an empty list rather than an error.
        if (patches != null) {
            for (int i=0; i < patches.length; i++) {
                VDFSimpleObject  obj = new VDFSimpleObject();
                obj.put("name", patches[i]);
                list.add(obj);
            }
        }
        return list;
    }

    public VDFArrayList extensions() throws DSException {
        VDFArrayList              list = new VDFArrayList();
        for (String extension : config.getExtensions(session.getDSSession())) {
          VDFSimpleObject  obj = new VDFSimpleObject();
          obj.put("name", extension);
          list.add(obj);
        }
        return list;
    }


    /**
     * Null means not computed yet; afterwards it holds Boolean.TRUE or Boolean.FALSE.
     */
    private Object is_read_only = null;

    public int read_only() throws DSException {
        if (is_read_only == null) {
            DSSession dssession = session.getDSSession();
            // system mode 2 is read-only
            is_read_only =
              ((dssession.getSystemMode() == 2 ) ?
                        Boolean.TRUE : Boolean.FALSE);
        }
        // The identity comparison works because only the two Boolean constants are ever stored.
        return (is_read_only == Boolean.TRUE) ? 1 : 0;
    }

    public boolean show_msg() throws DSException {
        return getBoolean("docushare.amber.show_msg", false);
    }

    public String admin_msg() throws DSException {
        // Returns "" unless show_msg is enabled, so templates get no message while display is off.
        return getBoolean("docushare.amber.show_msg", false) ?
               getString("docushare.amber.admin_msg"): "";
    }

    public String toExternalForm() {
        return "[Config object]";
    }


    public String getClassIconPath(String classname)
        throws DSWebException, DSException
    {
        Map map = config.getClassIcons(session.getDSSession());
        if (map == null) {
            // A missing icon map is reported as invalid configuration under the class_icons key.
            throw new DSWebInvalidConfigException("docushare.amber.class_icons");
        }
        String icon = (String)map.get(classname);
        if (icon == null) {
            // Unknown classes use the "Collection" icon; if that entry is also absent, null is
            // returned.
            icon = (String)map.get("Collection");
        }
        return icon;
    }

    public String getLargeClassIconPath(String classname)
        throws DSWebException, DSException
    {
        Map map = config.getLargeClassIcons(session.getDSSession());
        if (map == null) {
            // Same lookup as getClassIconPath, but over the large icon map and with its own key in
            // the error.
            throw new DSWebInvalidConfigException("docushare.amber.large_class_icons");
        }
        String icon = (String)map.get(classname);
        if (icon == null) {
            icon = (String)map.get("Collection");
        }
        return icon;
    }

    public int getNewPeriod() throws DSException {
        return getInteger("docushare.amber.new_period", 4);
    }

    public boolean enableJavascript() throws DSException {
        return getBoolean("docushare.amber.enable_javascript", true);
    }

    public String bgcolor() throws DSException {
        return getString("docushare.amber.default_bg_color");
    }

    public String background() throws DSException {
        String background = getString("docushare.amber.default_background");
        if (background == null) {
            return "";
        }
        background = background.trim();
        if (background.length() == 0) {
            return "";
        }
        // Absolute paths and full URLs are returned unchanged. A bare name such as "bg.gif"
        // becomes the url_base value followed by "images/bg.gif".
        if (background.startsWith("/") || background.indexOf("://") != -1) {
            return background;
        }
        String base = ConfigManager.getInstance().getDSConfig().getUrlAmberBase();
        background = base + "images/" + background;
        return background;
    }

    public String company_logo() throws DSException {
        String logo = getString("docushare.amber.company_logo");
        // A blank or missing logo falls back to the spacer image path.
        if (logo == null || logo.trim().length() == 0) {
            return "local/sp.gif";
        }
        return logo;
    }

    public int company_logo_width() throws DSException {
        int width = getInteger("docushare.amber.company_logo_width", 120);
        return width;
    }

    public int company_logo_height() throws DSException {
        int height = getInteger("docushare.amber.company_logo_height", 30);
        return height;
    }

    public String company_name() throws DSException {
        return getString("docushare.amber.company_name");
    }

    public String welcomeMessage() throws DSException {
        return getString("docushare.amber.home_page_welcome_logo");
    }
    
    public int getNumItemsParPage() throws DSException {
        // Fixed at 5; no configuration key is consulted.
        return 5;
    }

    public String getMessage(String key, Locale locale) {
        return config.getMessage(key, locale);
    }

    public String getMessage( Map args ) 
    throws DSException {
        String key = (String)args.get("key");
        String arg1 = (String)args.get("arg1");
        String arg2 = (String)args.get("arg2");
        
        String message = "";
        
        // With neither argument the message is looked up plainly. If only arg2 is given, it
        // becomes the sole argument and so fills the first placeholder.
        if ( (arg1 == null) && (arg2 == null) ) {
            message = config.getMessage(key, session.getLocale());
        } else {
            Object[] arguments = null;
            if ( (arg1 != null) && (arg2 == null) ) {
                arguments = new Object[] { arg1 };
            } else if ( (arg1 == null) && (arg2 != null) ) {
                arguments = new Object[] { arg2 };
            } else {
                arguments = new Object[] { arg1, arg2 };
            }
            message = config.getMessage(key, arguments, session.getLocale());
        }
        
        return message;
    }

    public String getApplicationMessage(Map args) throws DSWebException {
        try {
            String key = (String)args.get("key");
            String applMessageDBName = (String)args.get("applMessageDBName");
            
            ApplicationMessageDB messageDB = ApplicationMessageDB.getInstance();
            return messageDB.getMessage(
                     (String) applMessageDBName,
                     session.getLocale(),
                     (String) key);
        } catch (JDOMException jdom) {
            // Parse and read failures from the message database are both rethrown wrapped in
            // DSWebSystemException.
            throw new DSWebSystemException(jdom);
        } catch (IOException ioe) {
            throw new DSWebSystemException(ioe);
        }
    }


    public String get_collection_icon() throws DSWebException, DSException {
        return getClassIconPath("Collection");
    }

    public String get_collection_icon(Map args) throws DSWebException, DSException {
        String classname = (String)args.get("classname");
        // Without a classname, behaves like get_collection_icon().
        if (classname == null) {
            classname = "Collection";
        }
        return getClassIconPath(classname);
    }
    
    
    /**
     * An inner class, so it uses the enclosing instance's session to wrap each entry. It compares
     * localized labels with a collator for the given locale, and any exception while reading a
     * label makes the two entries compare as equal.
     */
    public class MimeTypeComparator implements Comparator {
       private Collator collator;
       MimeTypeComparator(Locale locale) {
          collator = Collator.getInstance(locale);
       }
       public int compare(Object o1, Object o2) {
          DSMimeType e1 = (DSMimeType)o1;
          DSMimeType e2 = (DSMimeType)o2;
          VDFMimeType m1 = new VDFMimeTypeImpl(e1, session);
          VDFMimeType m2 = new VDFMimeTypeImpl(e2, session);
    
          try {
             return collator.compare(m1.labelString(), m2.labelString());
          }
          catch (Exception ex) {
             return 0;
          }
       }
    }

  public String email_filing_mode() throws DSException {
    DSSession dssession = session.getDSSession();
    String strMode = "single";
    Integer mode = (Integer) config.get("docushare.default_rm_filling_mode", dssession);
    // Codes 1, 2 and 3 map to "single", "separate" and "both", and any other code keeps "single".
    // An absent key throws NullPointerException at intValue().
    switch (mode.intValue()) {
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

  public String version_retention() throws DSException {
    DSSession dssession = session.getDSSession();
    String strMode = "all";
    Boolean mode = (Boolean) config.get("docushare.retain_all_record_versions", dssession);
    // false gives "preferred" and true gives "all"; an absent key throws NullPointerException when
    // unboxed.
    if( mode.booleanValue() == false) {
      return "preferred";
    } else {
      return "all";
    }
  }

  public String registry_access() throws DSException {
     DSSession dssession = session.getDSSession();
     return config.registry_access(dssession);
  }

  public String site_access() throws DSException {
     DSSession dssession = session.getDSSession();
     return config.site_access(dssession);
  }

  public String account_authority() throws DSException {
     DSSession dssession = session.getDSSession();
     return config.account_authority(dssession);
  }

  public String group_authority() throws DSException {
     DSSession dssession = session.getDSSession();
     return config.group_authority(dssession);
  }

  public boolean getBoolean(String key, boolean defaultValue) throws DSException {
    DSSession dssession = session.getDSSession();
    // A stored value that is not a Boolean throws ClassCastException here instead of falling back
    // to the default.
    Boolean b = (Boolean) config.get(key, dssession);
    if (b == null) {
      return defaultValue;
    }
    return b.booleanValue();
  }

  public String getString(String key) throws DSException {
    DSSession dssession = session.getDSSession();
    String s = (String) config.get(key, dssession);
    if (s == null) {
      // An absent key becomes "", so callers of getString never receive null.
      return "";
    }
    return s;
  }

  public int getInteger(String key, int defaultValue) throws DSException {
    DSSession dssession = session.getDSSession();
    // As in getBoolean, only absence triggers the default; a value of another type fails the cast.
    Integer i = (Integer) config.get(key, dssession);
    if (i == null) {
      return defaultValue;
    }
    return i.intValue();
  }
}
