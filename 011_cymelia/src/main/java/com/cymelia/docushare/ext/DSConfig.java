/*
 * Holds the server configuration as a cache of keys and values. The cache is loaded from a
 * serialized map file, and typed getters cast or unwrap each stored value, falling back to fixed
 * defaults when a key is absent. The constructor first records the install home from a system
 * property, then reads the map file and hands it to load, which replaces the whole cache. Writes
 * go through put, which marks the key dirty and drops the derived extension lookup when the
 * mimetype node changes. Mimetypes, locales and services are kept as nested maps keyed by name,
 * and the nested value classes are rebuilt from them on each read. Reads and writes of the cache
 * itself pass only through the synchronized load, get and put.
 */
package com.cymelia.docushare.ext;

import com.cymelia.docushare.impl.util.DSUtil;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Set;

/**
 * Implements Serializable. Its instance state is the cache, the dirty key set, the derived
 * extension lookup and the message bundle map.
 */
public class DSConfig
    implements Serializable
{

   /**
    * Joins the host with the fixed RMI_PORT into a naming URL of the form //host:port/ followed by
    * a fixed service name. For example, host srv gives //srv:17485/ and then that name. A null
    * host is written out as the text null.
    */
   public static String getNamingURL(String host)
  {
    return "//" + host + ":" + RMI_PORT + "/DocuShare";
  }
  
  public static final int RMI_PORT = 17485;

  
  
  public DSConfig()
  {
    System.out.println("(SO) DSConfig.constructor");
    // The cache and the dirty set must exist before the setAbsolutePath call below, because that
    // call goes through put, which writes to both.
    configCache = new HashMap();
    dirtyConfig = new HashSet();
    // Null means the extension lookup has not been built; getMimeExtMap builds it on first use.
    mimeExtMap = null;
   
    // Stores the install directory property as an absolute path under the home key. new File(null)
    // throws NullPointerException, so an unset property aborts construction here, outside the try.
    // load later clears the cache before copying the file's map, so this entry survives only if
    // the map itself carries a home key.
    setAbsolutePath(home, System.getProperty("com.cymelia.docushare.install"));

	try
	{
	  // read the serialized property map from the config location
	  String sMapFile = DSUtil.getConfigLocation("DocuProp.map");
	  File file = new File(sMapFile);
	  // A missing file, an unreadable stream, an unknown class or a wrong root type all land in
	  // the catch below. In that case the cache keeps only the home entry written above.
	  FileInputStream fis = new FileInputStream(file);
	  ObjectInputStream ois = new ObjectInputStream(fis);
	  // The serialized root object must be a HashMap; any other type throws ClassCastException,
	  // which the catch handles.
	  HashMap hMap = (HashMap) ois.readObject();
	  ois.close();

	  // print the loaded object and value
      Set set = hMap.keySet();
	  Iterator it = set.iterator();
	  // Prints every entry before loading. A null value throws NullPointerException at getClass,
	  // which skips load and leaves the cache with only the home entry.
	  while(it.hasNext())
	  {
	    Object key = it.next();
	    Object value = hMap.get(key);
	    if(value.getClass().isInstance("java.lang.String"))
	    {
	      System.out.println(key.toString() + "=" + value.toString());
	     }
	    else
	    {
	      System.out.println("value not string");
	     }
	  }


      // Replaces the whole cache with the file's contents, erasing the home entry written above.
      load(hMap); 
	}
	catch(Exception e) {
	  // Only the message is printed. The constructor then returns normally with whatever the cache
	  // held when the failure happened.
	  System.out.println("DSConfig.constructor: exception " + e.getMessage());
	}

  }

  /**
   * Drops the current entries, the dirty marks and the derived extension lookup, then copies each
   * entry of map. The copy is shallow, so nested maps, lists and arrays stay shared with the
   * caller's map.
   */
  public synchronized void load(Map map)
  {
    mimeExtMap = null;
    dirtyConfig.clear();
    configCache.clear();
    configCache.putAll(map);
  }

  /**
   * Returns the raw stored object, or null when the key is absent. The typed getters cast this
   * result, so a value of the wrong type fails as ClassCastException in the getter, not here.
   */
  public synchronized Object get(String key)
  {
    return configCache.get(key);
  }

  /**
   * Marks the key dirty even when the new value equals the old one. A null key throws
   * NullPointerException at the equals call.
   */
  public synchronized Object put(String key, Object value)
  {
    // Only a write to the mimetype node resets the extension lookup; writes to any other key leave
    // it as built.
    if (key.equals(node_mimetypes)) {
      mimeExtMap = null;
    }
    dirtyConfig.add(key);
    return configCache.put(key, value);
  }

  
  public int getVersionMajor()
  {
    return getInteger(version_major, 0);
  }

  public int getVersionMinor()
  {
    return getInteger(version_minor, 0);
  }

  public String getVersionSub()
  {
    return (String)get(version_sub);
  }

  /**
   * Joins major, a dot, minor and the sub string with no separator before the sub part. For
   * example, major 3, minor 1 and sub b2 give 3.1b2, and an absent sub gives 3.1. Absent major or
   * minor read as 0, so an empty cache yields 0.0.
   */
  public String getVersion()
  {
    String sub = getVersionSub();
    return ""+getVersionMajor()+"."+getVersionMinor()+(sub == null ? "" : sub);
  }

  public String getEdition()
  {
    return (String)get(edition);
  }

  public String getBuild()
  {
    return (String)get(build);
  }

  /**
   * The stored value must be a String array. The array object held in the cache is returned, so
   * element changes made by the caller alter the cached entry.
   */
  public String[] getPatches()
  {
    return (String[])get(patches);
  }

  /**
   * Null when the loaded map has no host entry; getHttpHost returns the same value.
   */
  public String getHost()
  {
    return (String)get(host);
  }

  /**
   * Null when the cache has no home entry, which is the case whenever the loaded map lacks one.
   */
  public String getHome()
  {
    return getAbsolutePath(home);
  }

  public String getDbPath()
  {
    // Falls back to the db directory under home when no explicit path is stored. For example, home
    // /opt/x with no db path gives /opt/x/db. A relative stored path is resolved against the
    // process working directory, not against home.
    return getAbsolutePath(db_path, _default_db_dir);
  }

  public String getDocPath()
  {
    // Resolved like getDbPath, with the documents directory as the fallback.
    return getAbsolutePath(doc_path, _default_doc_dir);
  }
  
  public String getTmpPath()
  {
    // Resolved like getDbPath, with the tmp directory as the fallback.
    return getAbsolutePath(tmp_path, _default_tmp_dir);
  }
  
  public String getLogPath()
  {
    // Resolved like getDbPath, with the log directory as the fallback.
    return getAbsolutePath(log_path, _default_log_dir);
  }

  public String getTemplatesPath()
  {
    // Resolved like getDbPath, with the templates directory as the fallback.
    return getAbsolutePath(templates_path, _default_templates_dir);
  }

  public String getAccessLog()
  {
    return (String)get(access_log);
  }

  public String getErrorLog()
  {
    return (String)get(error_log);
  }

  /**
   * getDefaultLocale tries this name before any other choice.
   */
  public String getDefaultLocaleName()
  {
    return (String)get(default_locale_name);
  }

  /**
   * An absent key means disabled. A stored value that is not a Boolean throws ClassCastException.
   */
  public boolean enableGuessMimetype()
  {
    return getBoolean(enable_guess_mimetype, false);
  }

  public java.awt.Point getThumbnailScale() 
  {
    // Null when unset; otherwise built from the two-element Integer list that setPoint writes.
    return getPoint(thumbnail_scale);
  }

  public String getHttpProtocol() 
  {
    return (String)get(http_protocol);
  }

  /**
   * The http_host constant is the same string as host, so this and getHost always read the same
   * entry.
   */
  public String getHttpHost() 
  {
    return getHost();
  }

  /**
   * Defaults to false when the key is missing.
   */
  public boolean getHttpsAllowInsecureCookies() 
  {
    return getBoolean(https_allow_insecure_cookies, false);
  }

  public String getUrlAmberBase() 
  {
    return (String)get(url_amber_base);
  }

  public String getUrlAmberCommand() 
  {
    return (String)get(url_amber_command);
  }

  public String getUrlAmberAdmin() 
  {
    return (String)get(url_amber_admin);
  }

  public String getUrlWebdavBase() 
  {
    return (String)get(url_webdav_base);
  }

  /**
   * Returns the stored map itself. Edits made through it change the cache without going through
   * put, so they are not marked dirty.
   */
  public Map getClassIcons()
  {
    return (Map)get(class_icons);
  }

  public Map getLargeClassIcons()
  {
    return (Map)get(large_class_icons);
  }

  public Map getClassCommands()
  {
    return (Map)get(class_commands);
  }

  public Map getPropertyCategories()
  {
    return (Map)get(property_categories);
  }

  /**
   * Like this one, each enable flag below reads false when its key is missing.
   */
  public boolean enableHtmlview()
  {
    return getBoolean(enable_htmlview, false);
  }

  public boolean enableJavascript()
  {
    return getBoolean(enable_javascript, false);
  }

  public boolean enablePersistentLogin()
  {
    return getBoolean(enable_persistent_login, false);
  }

  public boolean enableSummarize()
  {
    return getBoolean(enable_summarize, false);
  }

  public boolean enableThumbnail()
  {
    return getBoolean(enable_thumbnail, false);
  }

  public boolean enableTrashcan()
  {
    return getBoolean(enable_trashcan, false);
  }

  public boolean enableUtf8URL()
  {
    return getBoolean(enable_utf8_url, false);
  }

  public String getFileEscapeChars()
  {
    return (String)get(file_escape_chars);
  }

  /**
   * A stored array of another element type throws ClassCastException at the cast.
   */
  public String[] getHtmlSafeElements()
  {
    return (String[])get(html_safe_elements);
  }

  public int getNewPeriod()
  {
    return getInteger(new_period, 4);
  }

  public String getSiteName()
  {
    return (String)get(site_name);
  }

  public String[] getPopularMimeTypes()
  {
    return (String[])get(popular_mimetypes);
  }

  /**
   * The query-count getters return any stored integer as is, with no range check. Zero or negative
   * counts therefore pass through unchanged.
   */
  public int getNumberOfStringQueries() {
    return getInteger(num_string_queries, 4);
  }

  public int getNumberOfDateQueries() {
    return getInteger(num_date_queries, 2);
  }

  public int getNumberOfNumericQueries() {
    return getInteger(num_numeric_queries, 1);
  }

  /**
   * Null when unset, so callers must check before iterating. The returned list is the cached one.
   */
  public List getHelpList() {
    return (List)get(help_list);
  }

  public List getAdminHelpList() {
    return (List)get(admin_help_list);
  }

  /**
   * An empty host string counts the same as an absent one. The port is not consulted, because
   * getSmtpPort always yields a value.
   */
  public boolean isSmtpConfigured()
  {
    String smtpHost = getSmtpHost();
    return ( smtpHost != null && smtpHost.length() > 0 );
  }

  public String getSmtpHost()
  {
    return (String)get(smtp_host);
  }

  public int getSmtpPort()
  {
    // 25 is the standard SMTP port.
    return getInteger(smtp_port, 25);
  }

  public String getNotificationSender()
  {
    return (String)get(notification_sender);
  }

  /**
   * Requires eight values to be non-empty: host, root DN, authentication, username attribute, user
   * class, group name attribute, group member attribute and group class. Port, principal and
   * credential are not checked, so they may be absent while this still returns true.
   */
  public boolean isLdapConfigured()
  {
    String ldapHost            = getLdapHost();
    String ldapRootDN          = getLdapRootDN();                              
    String ldapAuth            = getLdapAuthentication();
    String ldapUsernameAttr    = getLdapUsernameAttr(); 
    String ldapUserClass       = getLdapUserClass(); 
    String ldapGroupnameAttr   = getLdapGroupnameAttr(); 
    String ldapGroupmemberAttr = getLdapGroupmemberAttr(); 
    String ldapGroupClass      = getLdapGroupClass(); 

    return (
      ( ldapHost != null && ldapHost.length() > 0 ) &&
      ( ldapRootDN != null && ldapRootDN.length() > 0 ) &&
      ( ldapAuth != null && ldapAuth.length() > 0 ) &&
      ( ldapUsernameAttr != null && ldapUsernameAttr.length() > 0 ) && 
      ( ldapUserClass != null && ldapUserClass.length() > 0 ) && 
      ( ldapGroupnameAttr != null && ldapGroupnameAttr.length() > 0 ) && 
      ( ldapGroupmemberAttr != null && ldapGroupmemberAttr.length() > 0 ) &&
      ( ldapGroupClass != null && ldapGroupClass.length() > 0 )
    );
  }

  public String getLdapHost()
  {
    return (String)get(ldap_host);
  }

  public int getLdapPort()
  {
    // 389 is the standard LDAP port.
    return getInteger(ldap_port, 389);
  }

  public String getLdapRootDN()
  {
    return (String)get(ldap_root_dn);
  }

  public String getLdapAuthentication()
  {
    return (String)get(ldap_authentication);
  }

  public String getLdapPrincipal()
  {
    return (String)get(ldap_principal);
  }

  /**
   * Returned exactly as stored; nothing is decoded here.
   */
  public String getLdapCredential()
  {
    return (String)get(ldap_credential);
  }

  public String getLdapUsernameAttr()
  {
    return (String)get(ldap_username_attr);
  }

  public String getLdapGroupnameAttr()
  {
    return (String)get(ldap_groupname_attr);
  }

  public String getLdapGroupmemberAttr()
  {
    return (String)get(ldap_groupmember_attr);
  }

  public String getLdapUserClass()
  {
    return (String)get(ldap_user_class);
  }

  public String getLdapGroupClass()
  {
    return (String)get(ldap_group_class);
  }

  /**
   * Returns the cached list itself, or null when unset.
   */
  public List getLdapDomainList()
  {
    return (List)get(ldap_domain_list);
  }

  public Map getLdapUserPropMap()
  {
    return (Map)get(ldap_user_prop_map);
  }

  public Map getLdapGroupPropMap()
  {
    return (Map)get(ldap_group_prop_map);
  }

  /**
   * The db, documents, tmp, log and templates names feed the home-relative fallback branch of
   * getAbsolutePath.
   */
  public static final String _default_config_dir = "config";
  public static final String _log4jconfig = "log4j.config";
  public static final String _default_db_dir = "db";
  public static final String _default_doc_dir = "documents";
  public static final String _default_tmp_dir = "tmp";
  public static final String _default_log_dir = "log";
  public static final String _default_search_index_dir = "docucoll";
  public static final String _default_notification_dir = "notification";
  public static final String _default_templates_dir = "templates";


  // configuration keys

   public static final String version_major = "docushare.version.major";

  public static final String version_minor = "docushare.version.minor";

  public static final String version_sub = "docushare.version.sub";
	 
  public static final String edition = "docushare.edition";

  public static final String build = "docushare.build";

  public static final String patches = "docushare.patches";

  /**
   * getHost and getHttpHost share this key; http_host below holds the identical string.
   */
  public static final String host = "docushare.host";

  /**
   * The constructor writes this key from the install property. getHome reads it, and through
   * getHome every path fallback depends on it.
   */
  public static final String home = "docushare.home";

  public static final String db_path = "docushare.db_path";

  public static final String doc_path = "docushare.doc_path";

  public static final String tmp_path = "docushare.tmp_path";

  public static final String log_path = "docushare.log_path";

  public static final String search_index_path = "docushare.search_index_path";

  public static final String notification_path = "docushare.notification_path";

  public static final String access_log = "docushare.access_log";

  public static final String error_log = "docushare.error_log";
	 
  public static final String default_locale_name = "docushare.default_locale_name";

  public static final String enable_guess_mimetype = "docushare.enable_guess_mimetype";

  public static final String thumbnail_scale = "docushare.thumbnail_scale";
	
  public static final String http_protocol = "docushare.amber.http_protocol";

  /**
   * Same string as host, so a write under either constant reaches the same entry.
   */
  public static final String http_host = "docushare.host";

  public static final String http_port = "docushare.amber.http_port";

  public static final String https_allow_insecure_cookies = "docushare.amber.https_allow_insecure_cookies";

  public static final String url_amber_base = "docushare.amber.url_base";

  public static final String url_amber_command = "docushare.amber.url_command";

  public static final String url_amber_admin = "docushare.amber.url_admin";

  public static final String url_webdav_base = "docushare.webdav.url_base";

  public static final String templates_path = "docushare.amber.templates.path";

  public static final String class_icons = "docushare.amber.class_icons";

  public static final String large_class_icons = "docushare.amber.large_class_icons";

  public static final String site_navigations = "docushare.amber.site_navigations";

  public static final String class_commands = "docushare.amber.class_commands";

  public static final String property_categories = "docushare.amber.property_categories";

  public static final String enable_htmlview = "docushare.amber.enable_htmlview";

  public static final String enable_javascript = "docushare.amber.enable_javascript";

  public static final String enable_persistent_login = "docushare.amber.enable_persistent_login";

  public static final String enable_summarize = "docushare.amber.enable_summarize";

  public static final String enable_thumbnail = "docushare.amber.enable_thumbnail";

  public static final String enable_trashcan = "docushare.amber.enable_trashcan";

  public static final String enable_utf8_url = "docushare.amber.enable_utf8_url";

  public static final String enable_log = "docushare.amber.enable_log";

  public static final String file_escape_chars = "docushare.amber.file_escape_chars";

  public static final String html_safe_elements = "docushare.amber.html_safe_elements";

  public static final String new_period = "docushare.amber.new_period";

  public static final String site_name = "docushare.amber.site_name";

  public static final String popular_mimetypes = "docushare.amber.popular_mimetypes";

  public static final String html_viewable_mimetypes = "docushare.amber.html_viewable_mimetypes";

  public static final String thumbnail_viewable_mimetypes = "docushare.amber.thumbnail_viewable_mimetypes";


  public static final String num_string_queries = "docushare.amber.num_string_queries";

  public static final String num_date_queries = "docushare.amber.num_date_queries";

  public static final String num_numeric_queries = "docushare.amber.num_numeric_queries";

  public static final String help_list = "docushare.amber.help_list";

  public static final String admin_help_list = "docushare.amber.admin_help_list";

  public static final String optional_admin_page_list = "docushare.amber.optional_admin_page_list";

  public static final String db_cache_size = "docushare.bsddb.cache_size";

  public static final String db_enable_transaction_serialization = "docushare.bsddb.enable_transaction_serialization";

  public static final String db_enable_writelocks_acquisition = "docushare.bsddb.enable_writelocks_acquisition";

	public static final String content_num_buckets = "docushare.content.num_buckets";

    public static final String search_limit = "docushare.search.limit";

    public static final String conversion_thumbnail_limit = "docushare.conversion.thumbnail_limit";

    public static final String smtp_host = "docushare.smtp.host";

    public static final String smtp_port = "docushare.smtp.port";

  public static final String notification_sender = "docushare.notification.sender";

  public static final String notification_send_time = "docushare.notification.send_time";

  public static final String notification_send_dayofweek = "docushare.notification.send_dayofweek";

    public static final String ldap_host = "docushare.ldap.host";

    public static final String ldap_port = "docushare.ldap.port";

    public static final String ldap_root_dn = "docushare.ldap.root_dn";

    public static final String ldap_authentication = "docushare.ldap.authentication";

  public static final String ldap_enable_ssl = "docushare.ldap.enable_ssl";

    public static final String ldap_principal = "docushare.ldap.principal";

    public static final String ldap_credential = "docushare.ldap.credential";

  public static final String ldap_username_attr = "docushare.ldap.username_attr";

    public static final String ldap_groupname_attr = "docushare.ldap.groupname_attr";

  public static final String ldap_group_is_context = "docushare.ldap.group_is_context";

    public static final String ldap_groupmember_attr = "docushare.ldap.groupmember_attr";

    public static final String ldap_user_class = "docushare.ldap.user_class";

    public static final String ldap_group_class = "docushare.ldap.group_class";

  public static final String ldap_domain_list = "docushare.ldap.domain_list";

    public static final String ldap_user_prop_map = "docushare.ldap.user_prop_map";

    public static final String ldap_group_prop_map = "docushare.ldap.group_prop_map";

  public static final String ldap_usersync_time = "docushare.ldap.usersync_time";

  public static final String ldap_usersync_dayofweek = "docushare.ldap.usersync_dayofweek";

    public static final String ldap_groupsync_time = "docushare.ldap.groupsync_time";

    public static final String ldap_groupsync_dayofweek = "docushare.ldap.groupsync_dayofweek";

  public static final String ldap_enable_group_account_sync = "docushare.ldap.enable_group_account_sync";


  // mimetypes

  public static final String node_mimetypes = "node.mimetypes";


  /**
   * Value form of one mimetype entry: the type name, its file extensions, three flags and two icon
   * paths. In the cache it is a nested map stored under the type name. toMap and the private map
   * constructor convert between the two forms.
   */
  public static class DSMimeType
  {
    public String mimetype;
    public String[] extensions;
    public boolean system;
    public boolean indexed;
    public boolean summarized;
    public String iconpath1;
    public String iconpath2;

    /**
     * Sets both icon paths to empty strings. validate accepts empty strings, but would reject
     * null.
     */
    public DSMimeType(String mimetype, String[] extensions, boolean system,
      boolean indexed, boolean summarized)
    {
      this(mimetype, extensions, system, indexed, summarized, "", "");
    }

    /**
     * Calls validate last, so an invalid combination throws before the object reaches any caller.
     * The extensions array is kept by reference, not copied.
     */
    public DSMimeType(String mimetype, String[] extensions, boolean system,
      boolean indexed, boolean summarized, String iconpath1, String iconpath2)
    {
      this.mimetype = mimetype;
      this.extensions = extensions;
      this.system = system;
      this.indexed = indexed;
      this.summarized = summarized;
      this.iconpath1 = iconpath1;
      this.iconpath2 = iconpath2;
      validate();
    }

    /**
     * Rebuilds the entry from a stored property map. A missing flag throws NullPointerException
     * when it is unboxed, and a missing icon path or extension array is caught by validate.
     */
    private DSMimeType(String mimetype, Map props)
    {
      this(mimetype,
   (String[])props.get(_mime_exts),
   ((Boolean)props.get(_mime_system)).booleanValue(),
   ((Boolean)props.get(_mime_indexed)).booleanValue(),
   ((Boolean)props.get(_mime_summarized)).booleanValue(),
   (String)props.get(_mime_iconpath1),
   (String)props.get(_mime_iconpath2));
    }

    /**
     * A null type name, extension array or icon path throws NullPointerException. An empty type
     * name, or any null or empty extension, throws IllegalArgumentException. An empty extension
     * array passes, as many built-in entries rely on.
     */
    public void validate()
    {
      if ( null == mimetype ||
        null == extensions ||
        null == iconpath1 ||
        null == iconpath2 )
 throw new NullPointerException();
      if ( 0 == mimetype.length() )
 throw new IllegalArgumentException("null mimetype");
      for ( int i = 0; i < extensions.length; ++i )
      {
 if ( null == extensions[i] || 0 == extensions[i].length() )
   throw new IllegalArgumentException("null extension");
      }
    }

    /**
     * Leaves out the type name, which becomes the key in the outer map. The flags are boxed so the
     * map can hold them, and the extension array is stored by reference.
     */
    private Map toMap()
    {
      Map map = new HashMap();
      map.put(_mime_exts, extensions);
      map.put(_mime_system, new Boolean(system));
      map.put(_mime_indexed, new Boolean(indexed));
      map.put(_mime_summarized, new Boolean(summarized));
      map.put(_mime_iconpath1, iconpath1);
      map.put(_mime_iconpath2, iconpath2);
      return map;
    }
  }

  /**
   * Builds fresh objects from the nested maps on every call, in the hash map's iteration order. An
   * absent node gives an empty array, not null. Assigning a returned object's fields changes
   * nothing in the cache until it is written back, but its extensions array is the one held in the
   * nested map.
   */
  public DSMimeType[] getMimeTypes()
  {
    Map mimeMap = (Map)get(node_mimetypes);
    if ( null == mimeMap )
      return new DSMimeType[0];
    DSMimeType[] mimeTypes = new DSMimeType[mimeMap.size()];
    int index = 0;
    for ( Iterator it = mimeMap.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      // index runs from 0 to size minus 1, which fills the array exactly as long as the map does
      // not change during the loop.
      mimeTypes[index++] =
 new DSMimeType(
   (String)e.getKey(),
   (Map)e.getValue());
    }
    return mimeTypes;
  }

  /**
   * Replaces the whole mimetype node, so types missing from the array are dropped. When two
   * entries share a type name, the later one wins. If validation fails part way, the node stays
   * untouched, because put runs only after the loop.
   */
  public void setMimeTypes(DSMimeType[] mimetypes)
  {
    Map mimeMap = new HashMap();
    for ( int i = 0; i < mimetypes.length; ++i )
    {
      mimetypes[i].validate();
      mimeMap.put(mimetypes[i].mimetype, mimetypes[i].toMap());
    }
    put(node_mimetypes, mimeMap);
  }

  /**
   * Exact, case-sensitive match on the type name. Returns null when either the node or the entry
   * is absent.
   */
  public DSMimeType getMimeType(String mimetype)
  {
    Map mimeMap = (Map)get(node_mimetypes);
    if ( null == mimeMap )
      return null;
    Map map = (Map)mimeMap.get(mimetype);
    if ( null == map )
      return null;
    return new DSMimeType(mimetype, map);
  }

  /**
   * Adds or replaces one entry. The stored node map is changed in place, so anyone holding that
   * map sees the change at once. The put call is still needed to mark the node dirty and reset the
   * extension lookup.
   */
  public void putMimeType(DSMimeType mimetype)
  {
    mimetype.validate();
    Map mimeMap = (Map)get(node_mimetypes);
    if ( null == mimeMap )
      mimeMap = new HashMap();
    mimeMap.put(mimetype.mimetype, mimetype.toMap());
    put(node_mimetypes, mimeMap);
  }

  /**
   * Removes the entry in place on the stored map. Only a removal that finds the entry calls put,
   * so removing an unknown type leaves the dirty set and the extension lookup alone.
   */
  public void removeMimeType(String mimetype)
  {
    Map mimeMap = (Map)get(node_mimetypes);
    if ( null == mimeMap )
      return;
    if ( null != mimeMap.remove(mimetype) )
      put(node_mimetypes, mimeMap);
  }

  // lazily built lookup from lower-case extension to mimetype
  private Map mimeExtMap = null;

  /**
   * Matches case-insensitively: both the argument and the stored extensions are lower-cased with
   * the English locale, so the result does not depend on the default locale. For example, PDF
   * finds the entry that lists pdf. A null argument throws NullPointerException, and an unknown
   * extension gives null.
   */
  public DSMimeType getMimeTypeByExt(String extension)
  {
    String lextension = extension.toLowerCase(Locale.ENGLISH);
    return (DSMimeType)getMimeExtMap().get(lextension);
  }

  /**
   * When two types list the same extension, the type visited later overwrites the earlier one, and
   * visiting follows hash order. put on the mimetype node and load both reset the cached map to
   * null, so changes made through them show up on the next lookup.
   */
  private Map getMimeExtMap()
  {
    if ( null == mimeExtMap )
    {
      Map map = new HashMap();
      DSMimeType[] mimetypes = getMimeTypes();
      for ( int i = 0; i < mimetypes.length; ++i )
      {
 String[] exts = mimetypes[i].extensions;
 for ( int j = 0; j < exts.length; ++j )
   map.put(exts[j].toLowerCase(Locale.ENGLISH), mimetypes[i]);
      }
      mimeExtMap = map;
    }
    return mimeExtMap;
  }


  /**
   * Static defaults built through the validating constructor, so a malformed entry would make
   * class initialization fail. To take effect they have to be written into the cache, for example
   * through setMimeTypes.
   */
  public static final DSMimeType[] builtin_mimetypes = {
    new DSMimeType(
      "application/eps",
      new String[] {"eps"},
      true, false, false,
      "file_icon/ps_file_16.png",
      "file_icon/ps_file_32.png"),

    new DSMimeType(
      "application/ms-officebinder",
      new String[] {"obd"},
      false, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/msword",
      new String[] {"doc", "dot"},
      true, true, true,
      "file_icon/word_file_16.png",
      "file_icon/word_file_32.png"),

    new DSMimeType(
      "application/octet-stream",
      new String[] {"exe"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/pdf",
      new String[] {"pdf"},
      true, true, true,
      "file_icon/pdf_file_16.png",
      "file_icon/pdf_file_32.png"),

    new DSMimeType(
      "application/pgp-encrypted",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/pgp-keys",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/pgp-signature",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/postscript",
      new String[] {"ps"},
      true, false, false,
      "file_icon/ps_file_16.png",
      "file_icon/ps_file_32.png"),

    new DSMimeType(
      "application/rtf",
      new String[] {"rtf"},
      true, true, true,
      "file_icon/rtf_file_16.png",
      "file_icon/rtf_file_32.png"),

    new DSMimeType(
      "application/vnd.applix-words",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.corel-draw",
      new String[] {"cdr"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.corel-presentations",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.framemaker",
      new String[] {"book", "fm5", "frame"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.beltelio.docuworks",
      new String[] {"xdw"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.beltelio.docuworks.binder",
      new String[] {"xbd"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.beltelio.docuworks.container",
      new String[] {"xct"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.harvard-graphics",
      new String[] {"prs"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.js.taro",
      new String[] {"jaw","jbw","jfw","jsw","jtd","jtt","jtw","juw","jvw","jxw"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.lotus-123",
      new String[] {},
      true, true, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.lotus-amipro",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.lotus-freelance",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.lotus-wordpro",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-access",
      new String[] {"mdb"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-excel",
      new String[] {"xls"},
      true, true, false,
      "file_icon/excel_file_16.png",
      "file_icon/excel_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-powerpoint",
      new String[] {"ppt"},
      true, true, true,
      "file_icon/ppt_file_16.png",
      "file_icon/ppt_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-project",
      new String[] {"mpp"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-publisher",
      new String[] {"pub"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-works",
      new String[] {"wps"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.ms-write",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.pagemaker",
      new String[] {"p65", "pm5", "pm6"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.photoshop",
      new String[] {"psd"},
      false, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.quattro-pro",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.symphony",
      new String[] {"wks", "wr1"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.visio",
      new String[] {"vsd"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.wordperfect",
      new String[] {"wp6", "wpd"},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/vnd.wordstar",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-compressed",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-gzip",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-shar",
      new String[] {},
      true, true, true,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-stuffit",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-tar",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "application/x-zip",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "audio/basic",
      new String[] {},
      true, false, false,
      "file_icon/sound_file_16.png",
      "file_icon/sound_file_32.png"),

    new DSMimeType(
      "audio/x-aiff",
      new String[] {},
      true, false, false,
      "file_icon/aiff_file_16.png",
      "file_icon/aiff_file_32.png"),

    new DSMimeType(
      "audio/x-midi",
      new String[] {},
      true, false, false,
      "file_icon/midi_file_16.png",
      "file_icon/midi_file_32.png"),

    new DSMimeType(
      "audio/x-wav",
      new String[] {},
      true, false, false,
      "file_icon/wav_file_16.png",
      "file_icon/wav_file_32.png"),

    new DSMimeType(
      "image/bmp",
      new String[] {},
      true, false, false,
      "file_icon/bmp_file_16.png",
      "file_icon/bmp_file_32.png"),

    new DSMimeType(
      "image/cgm",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "image/gif",
      new String[] {"gif"},
      true, false, false,
      "file_icon/gif_file_16.png",
      "file_icon/gif_file_32.png"),

    new DSMimeType(
      "image/jpeg",
      new String[] {"jpg"},
      true, false, false,
      "jpeg_file_16.png",
      "jpeg_file_32.png"),

    new DSMimeType(
      "image/png",
      new String[] {},
      true, false, false,
      "file_icon/png_file_16.png",
      "file_icon/png_file_32.png"),

    new DSMimeType(
      "image/targa",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "image/tiff",
      new String[] {"tif", "tiff"},
      true, false, false,
      "file_icon/tiff_file_16.png",
      "file_icon/tiff_file_32.png"),

    new DSMimeType(
      "image/vnd.dwg",
      new String[] {},
      true, false, false,
      "file_icon/dwg_file_16.png",
      "file_icon/dwg_file_32.png"),

    new DSMimeType(
      "image/vnd.dxf",
      new String[] {},
      true, false, false,
      "file_icon/dxf_file_16.png",
      "file_icon/dxf_file_32.png"),

    new DSMimeType(
      "image/vnd.svf",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "image/vnd.windows-metafile",
      new String[] {"wmf"},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "image/x-pict",
      new String[] {},
      true, false, false,
      "file_icon/binary_data_file_16.png",
      "file_icon/binary_data_file_32.png"),

    new DSMimeType(
      "message/news",
      new String[] {"nws"},
      true, true, true,
      "file_icon/text_file_16.png",
      "file_icon/text_file_32.png"),

    new DSMimeType(
      "text/html",
      new String[] {"htm", "html"},
      true, true, true,
      "file_icon/html_file_16.png",
      "file_icon/html_file_32.png"),

    new DSMimeType(
      "text/plain",
      new String[] {"txt"},
      true, true, true,
      "file_icon/text_file_16.png",
      "file_icon/text_file_32.png"),

    new DSMimeType(
      "text/sgml",
      new String[] {},
      true, true, true,
      "file_icon/sgml_file_16.png",
      "file_icon/sgml_file_32.png"),

    new DSMimeType(
      "video/avi",
      new String[] {},
      true, false, false,
      "file_icon/avi_movie_file_16.png",
      "file_icon/avi_movie_file_32.png"),

    new DSMimeType(
      "video/mpeg",
      new String[] {},
      true, false, false,
      "file_icon/mpeg_movie_file_16.png",
      "file_icon/mpeg_movie_file_32.png"),

    new DSMimeType(
      "video/quicktime",
      new String[] {},
      true, false, false,
      "file_icon/qt_movie_file_16.png",
      "file_icon/qt_movie_file_32.png"),
  };

  public static final String ThumbnailMimetype = "docushare/thumbnail";
  public static final String AbstractMimetype = "docushare/abstract";

  /**
   * Property names inside each nested mimetype map. Renaming one makes previously stored maps
   * unreadable, because the private constructor would then find null flags.
   */
  private static final String _mime_exts = "_exts";

  private static final String _mime_system = "_system";

  private static final String _mime_indexed = "_indexed";
  private static final String _mime_summarized = "_summarized";
  private static final String _mime_iconpath1 = "_iconpath1";
  private static final String _mime_iconpath2 = "_iconpath2";



  // locales

  public static final String node_locales = "node.locales";




  /**
   * Value form of one locale entry: its name, two labels and an encoding for each channel. It is
   * stored as a nested map under the name, the same way mimetypes are.
   */
  public static class DSLocale
  {
    public String name;
    public String label;
    public String label_native;
    public String encoding_default;
    public String encoding_html;
    public String encoding_xml;
    public String encoding_webdav;
    public String encoding_mail;

    /**
     * Uses the one encoding for all five encoding fields. For example, UTF-8 fills default, html,
     * xml, webdav and mail alike.
     */
    public DSLocale(String name, String label, String label_native,
      String encoding_default)
    {
      this(name, label, label_native, encoding_default,
    encoding_default, encoding_default, encoding_default, encoding_default);
    }

    public DSLocale(String name, String label, String label_native,
      String encoding_default, String encoding_html, String encoding_xml,
      String encoding_webdav, String encoding_mail)
    {
      this.name = name;
      this.label = label;
      this.label_native = label_native;
      this.encoding_default = encoding_default;
      this.encoding_html = encoding_html;
      this.encoding_xml = encoding_xml;
      this.encoding_webdav = encoding_webdav;
      this.encoding_mail = encoding_mail;
      validate();
    }

    /**
     * Any missing property comes back as null and makes validate throw NullPointerException.
     */
    private DSLocale(String name, Map props)
    {
      this(name,
   (String)props.get(_lc_label),
   (String)props.get(_lc_label_native),
   (String)props.get(_lc_encoding_default),
   (String)props.get(_lc_encoding_html),
   (String)props.get(_lc_encoding_xml),
   (String)props.get(_lc_encoding_webdav),
   (String)props.get(_lc_encoding_mail));
    }

    /**
     * Only null is rejected. Empty strings pass, and encoding names are not checked against the
     * available charsets.
     */
    public void validate()
    {
      if ( null == name ||
        null == label ||
        null == label_native ||
        null == encoding_default ||
        null == encoding_html ||
        null == encoding_xml ||
        null == encoding_webdav ||
        null == encoding_mail )
 throw new NullPointerException();
    }

    /**
     * The special name tested here maps to the JVM default locale. Any other name becomes a bare
     * language with an empty country, so a name like en_US yields a locale whose language is the
     * whole lower-cased string.
     */
    public Locale toLocale()
    {
      if ( "docushare".equals(name) )
 return Locale.getDefault();
      else
 return new Locale(name, "");
    }

    private Map toMap()
    {
      Map map = new HashMap();
      map.put(_lc_label, label);
      map.put(_lc_label_native, label_native);
      map.put(_lc_encoding_default, encoding_default);
      map.put(_lc_encoding_html, encoding_html);
      map.put(_lc_encoding_xml, encoding_xml);
      map.put(_lc_encoding_webdav, encoding_webdav);
      map.put(_lc_encoding_mail, encoding_mail);
      return map;
    }
  }

  /**
   * Leaves out the special-name entry, which toLocale would turn into the JVM default, so only
   * named languages remain. Order follows getLocales.
   */
  public Locale[] getJavaLocales()
  {
    DSLocale[] dslocales = getLocales();
    List locales = new ArrayList();
    for ( int i = 0; i < dslocales.length; ++i )
      if ( !"docushare".equals(dslocales[i].name) )
 locales.add(dslocales[i].toLocale());
    return (Locale[])locales.toArray(new Locale[locales.size()]);
  }

  /**
   * Works the same way as getMimeTypes: fresh objects on each call, hash iteration order, and an
   * empty array when the node is absent.
   */
  public DSLocale[] getLocales()
  {
    Map localeMap = (Map)get(node_locales);
    if ( null == localeMap )
      return new DSLocale[0];
    DSLocale[] locales = new DSLocale[localeMap.size()];
    int index = 0;
    for ( Iterator it = localeMap.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      locales[index++] =
 new DSLocale(
   (String)e.getKey(),
   (Map)e.getValue());
    }
    return locales;
  }

  public DSLocale getLocale(String name)
  {
    Map localeMap = (Map)get(node_locales);
    if ( null == localeMap )
      return null;
    Map props = (Map)localeMap.get(name);
    if ( null == props )
      return null;
    return new DSLocale(name, props);
  }

  /**
   * Tries the full locale name first, then the language alone. For example, ja_JP looks up ja_JP
   * and then ja. A locale with no country looks up the same name twice.
   */
  public DSLocale getLocale(Locale locale)
  {
    DSLocale dslocale = getLocale(locale.toString());
    if ( null == dslocale )
      dslocale = getLocale(locale.getLanguage());
    return dslocale;
  }

  /**
   * Tries three sources in order: the configured name, the JVM default locale (full name, then
   * language), and the special-name entry. A configured name with no stored entry falls through to
   * the JVM default without any error. The result is null only when none of these is stored.
   */
  public DSLocale getDefaultLocale()
  {
    DSLocale dslocale = null;
    String name = getDefaultLocaleName();
    if ( null != name )
      dslocale = getLocale(name);
    if ( null == dslocale )
      dslocale = getLocale(Locale.getDefault());
    if ( null == dslocale )
      dslocale = getLocale("docushare");
    return dslocale;
  }

  /**
   * Defaults for the locale node, validated at class initialization like the mimetype table. The
   * first entry uses UTF-8 for every channel, and the English entry uses UTF-8 only for webdav.
   */
  public static final DSLocale[] builtin_locales = {
    new DSLocale(
      "docushare",
      "DocuShare",
      "DocuShare",
      "UTF-8", "UTF-8", "UTF-8", "UTF-8", "UTF-8"),

    new DSLocale(
      Locale.ENGLISH.getLanguage(),
      "English",
      "English",
      "ISO-8859-1", "ISO-8859-1", "ISO-8859-1", "UTF-8", "ISO-8859-1"),

    new DSLocale(
      Locale.JAPANESE.getLanguage(),
      "Japanese",
      "\u65E5\u672C\u8A9E",
      "Shift_JIS", "Shift_JIS", "Shift_JIS", "UTF-8", "ISO-2022-JP"),
  };

  /**
   * Property names inside each nested locale map; the locale name itself is the outer key.
   */
  private static final String _lc_label = "_label";

  private static final String _lc_label_native = "_label_native";

  private static final String _lc_encoding_default = "_encoding_default";

  private static final String _lc_encoding_html = "_encoding_html";

  private static final String _lc_encoding_xml = "_encoding_xml";

  private static final String _lc_encoding_webdav = "_encoding_webdav";

  private static final String _lc_encoding_mail = "_encoding_mail";




  // services

  public static final String node_services = "node.services";

  public static final String SearchSvcName = "SearchService";
  public static final String IndexingSvcName = "IndexingService";
  public static final String ConversionSvcName = "ConversionService";
  public static final String NotificationSvcName = "NotificationService";
  public static final String DirectorySyncSvcName = "DirectorySyncService";


  /**
   * Value form of one service entry: its name, the implementing class name, an external flag and
   * dependent names. It is stored as a nested map under the name, like the other nodes.
   */
  public static class ServiceConfig
  {
    public String name;
    public String className;
    public boolean external;
    public String[] dependents;

    /**
     * Sets dependents to an empty array rather than null.
     */
    public ServiceConfig(String name, String className, boolean external)
    {
      this(name, className, external, new String[0]);
    }

    public ServiceConfig(String name, String className, boolean external,
      String[] dependents)
    {
      this.name = name;
      this.className = className;
      this.external = external;
      this.dependents = dependents;
      validate();
    }

    /**
     * A missing external flag throws NullPointerException when unboxed. A missing dependents entry
     * stays null, because validate does not check it.
     */
    private ServiceConfig(String name,  Map props)
    {
      this(name,
   (String)props.get(_svc_class),
   ((Boolean)props.get(_svc_external)).booleanValue(),
   (String[])props.get(_svc_dependents));
    }

    /**
     * Only name and class name are required.
     */
    public void validate()
    {
      if ( null == name ||
        null == className )
 throw new NullPointerException();
    }

    private Map toMap()
    {
      Map map = new HashMap();
      map.put(_svc_class, className);
      map.put(_svc_external, new Boolean(external));
      map.put(_svc_dependents, dependents);
      return map;
    }
  }

  /**
   * Default service table in which every service is marked as not external. The class names are
   * plain strings and are not checked here.
   */
  public static final ServiceConfig[] dummy_services = {
    new ServiceConfig(
      SearchSvcName,
      "jp.co.beltelio.docushare.search.dummy.SearchServiceImpl",
      false),

    new ServiceConfig(
      IndexingSvcName,
      "jp.co.beltelio.docushare.search.dummy.IndexingServiceImpl",
      false),

    new ServiceConfig(
      ConversionSvcName,
      "jp.co.beltelio.docushare.conversion.dummy.ConversionServiceImpl",
      false),

    new ServiceConfig(
      NotificationSvcName,
      "jp.co.beltelio.docushare.notification.impl.NotificationServiceImpl",
      false),

    new ServiceConfig(
      DirectorySyncSvcName,
      "jp.co.beltelio.docushare.directory.ldap.DirectorySyncServiceImpl",
      false),
  };

  /**
   * Property names inside each nested service map.
   */
  private static final String _svc_class = "_class";

  private static final String _svc_external = "_external";

  private static final String _svc_dependents = "_dependents";

  /**
   * Backing store for every key. After construction it is touched only through the synchronized
   * load, get and put.
   */
  private final Map configCache;

  /**
   * Keys written through put since the last load; load clears it.
   */
  private final Set dirtyConfig;

  // utility methods

  private int getInteger(String key, int defaultValue)
  {
    // A stored value that is not an Integer throws ClassCastException. For example, a Long 25
    // stored under the port key does not read back as 25.
    Integer i = (Integer)get(key);
    if ( null == i )
      return defaultValue;
    return i.intValue();
  }

  private void setInteger(String key, int value)
  {
    // Boxes the value as an Integer so that getInteger can read it back.
    put(key, new Integer(value));
  }

  private boolean getBoolean(String key, boolean defaultValue)
  {
    // An absent key yields the default, while a non-Boolean value throws ClassCastException.
    Boolean b = (Boolean)get(key);
    if ( null == b )
      return defaultValue;
    return b.booleanValue();
  }

  private void setBoolean(String key, boolean value)
  {
    put(key, new Boolean(value));
  }

  private Point getPoint(String key)
  {
    // Expects a list with at least two Integers, x first and then y; a shorter list throws
    // IndexOutOfBoundsException. For example, [120, 90] gives a point with x 120 and y 90.
    List l = (List)get(key);
    if ( null == l )
      return null;
    return new Point(((Integer)l.get(0)).intValue(),
       ((Integer)l.get(1)).intValue());
  }

  private void setPoint(String key, Point p)
  {
    // Stores the point as a list of two Integers rather than as the Point object, matching the
    // form getPoint reads.
    List l = new ArrayList();
    l.add(0, new Integer(p.x));
    l.add(1, new Integer(p.y));
    put(key, l);
  }

  private String getPath(String key)
  {
    // File only normalizes the separators here and resolves against no directory.
    String path = (String)get(key);
    if ( null != path )
      path = new File(path).getPath();
    return path;
  }

  private String getAbsolutePath(String key)
  {
    String path = (String)get(key);
    if ( null != path )
      path = new File(path).getAbsolutePath();
    return path;
  }

  private String getPath(String key, String relativePath)
  {
    String path = (String)get(key);
    if ( null != path )
      path = new File(path).getPath();
    else
      path = new File(getHome(), relativePath).getPath();
    return path;
  }

  private String getAbsolutePath(String key, String relativePath)
  {
    // A stored value wins even when it is relative, and it is then resolved against the working
    // directory. When no value is stored and home is null, File treats the relative name alone, so
    // it also resolves against the working directory.
    String path = (String)get(key);
    if ( null != path )
      path = new File(path).getAbsolutePath();
    else
      path = new File(getHome(), relativePath).getAbsolutePath();
    return path;
  }

  private void setPath(String key, String path)
  {
    put(key, new File(path).getPath());
  }

  private void setAbsolutePath(String key, String path)
  {
    // Resolves against the working directory at call time, so the stored string is already
    // absolute. A null path throws NullPointerException.
    put(key, new File(path).getAbsolutePath());
  }

  /**
   * Bundles keyed by language, an underscore and country. The field stays null until
   * setPropertyBundles is called.
   */
  private Map mPropertyBundles;

  public void setPropertyBundles(HashMap bundles)
  {
    // Keeps the caller's map itself, so later changes to that map are visible to getMessage.
    mPropertyBundles = bundles;
  }

  // looks up a message in the bundle for the locale's language and country; falls back to the key
  public String getMessage(String key, Locale locale)
  {
    // The underscore is always added, so a locale without a country gives a key such as en_. That
    // key matches only a bundle registered under exactly that name, and no lookup by language
    // alone follows.
    String bundleKey = locale.getLanguage() + "_" + locale.getCountry();

    PropertyResourceBundle bundle = null;
    String message = null;
    // Throws NullPointerException if setPropertyBundles has never been called.
    if (mPropertyBundles.containsKey(bundleKey)) {
      // An entry that is not a PropertyResourceBundle throws ClassCastException. An entry holding
      // null passes containsKey and then throws NullPointerException at getString.
      bundle = (PropertyResourceBundle)mPropertyBundles.get(bundleKey);
      try {
        // getString also searches the bundle's parent chain before giving up with
        // MissingResourceException.
        return bundle.getString(key);
      } catch (MissingResourceException ex) {
        return key;
      }
    } else {
      return key;
    }
  }

}
