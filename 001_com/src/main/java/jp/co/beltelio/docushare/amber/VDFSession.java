package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSURL;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSSortSpec;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFBulletinBoardImpl;
import jp.co.beltelio.docushare.amber.object.VDFBulletinImpl;
import jp.co.beltelio.docushare.amber.object.VDFCalendarImpl;
import jp.co.beltelio.docushare.amber.object.VDFCollectionImpl;
import jp.co.beltelio.docushare.amber.object.VDFConfig;
import jp.co.beltelio.docushare.amber.object.VDFConfigImpl;
import jp.co.beltelio.docushare.amber.object.VDFDocumentImpl;
import jp.co.beltelio.docushare.amber.object.VDFEventImpl;
import jp.co.beltelio.docushare.amber.object.VDFGroupImpl;
import jp.co.beltelio.docushare.amber.object.VDFMailMessageImpl;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFRenditionImpl;
import jp.co.beltelio.docushare.amber.object.VDFSavedQueryImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;
import jp.co.beltelio.docushare.amber.object.VDFSpaceImpl;
import jp.co.beltelio.docushare.amber.object.VDFSubscriptionImpl;
import jp.co.beltelio.docushare.amber.object.VDFURLImpl;
import jp.co.beltelio.docushare.amber.object.VDFUser;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;
import jp.co.beltelio.docushare.amber.object.VDFVersionImpl;
import jp.co.beltelio.docushare.amber.object.VDFWeblogEntryImpl;
import jp.co.beltelio.docushare.amber.object.VDFWeblogImpl;
import jp.co.beltelio.docushare.amber.object.VDFWikiImpl;
import jp.co.beltelio.docushare.amber.object.VDFWikiPageImpl;
import jp.co.beltelio.docushare.amber.object.VDFWorkspaceImpl;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

/**
 * This class encapsulates the parameters needed for executing a
 * particular instance of a command.  Specificly, it provides access to
 * the DSSession and the lookupVDF method, which maps a xml tag name to
 * the appropriate VDF file.
 */
public class VDFSession {

  // Sentinel cached when a class has no such property
  public static final DSBooleanPropDesc NO_SUCH_PROPERTY =
    new DSBooleanPropDesc(
      "sentinel",
      "dummy",
      false,
      false,
      false,
      false,
      false,
      false,
      false,
      false);

  /**
   * Static and shared by all sessions; it is guarded by synchronizing on itself in getPropDesc.
   */
  private static Map propDescCache = new HashMap();

  private static final String SCHEMA = "schema";
  private static final String LAST_QUERY_KEY = "last_query";

  private final DSSession dssession;
  private final VDFManager vdfManager;
  private final Locale locale; // To save calls to dssession.getLocale
  private final String sessionId;
  private final String commandUrl;
  private HttpSession hsession;
  private HttpServletRequest hrequest;
  private HttpServletResponse hresponse;
  private WebRequest webRequest;
  private HashMap vdfCache;
  private HashMap dsObjectCache;
  /**
   * Static and shared across sessions; it is guarded by synchronizing on itself in img.
   */
  private static HashMap imageCache = new HashMap();

  // XForms
  private boolean            xformsPostProcessingRequired = false;
  private    String        xformsProcessorRequested = null;

  // Debugging stuff
  public DSLogger mLogger = DSLogger.getInstance(
      "jp.co.beltelio.docushare.amber");

  public Map sessionMap = null;
  /**
   * This is set explicitly and is independent of sessionMap.
   */
  public String externalServerName = null;

  private boolean ill_defined_doctype = false;
  private String  doctype_public      = null;
  private String  doctype_system      = null;

  // Frames, and XFrames support
  private    String        contentType                  = null;
    // Content-Disposition goes with Content-Type and Content-Length.
  private    String        contentDisposition           = null;
  private boolean mWantsXMLErrors = false;

  private VDFUser               loginUser;
  private VDFAttributeParser    vdfAttributeParser;

  private boolean               noCache = false;  // See setNoCache()

  /**
   * This is per session, so formats are not shared between threads of different sessions.
   */
  private Map                   dateFormatMap = new HashMap();  // Caching date formats by format name

  /**
   * Construct a VDFSession.
   *
   * @param dssession The DSSession that this VDFSession represents
   * @param vdfManager The master VDFManager
   */
  public VDFSession(DSSession dssession, VDFManager vdfManager,
      String sessionId, String commandUrl, HttpSession hsession,
      HttpServletRequest hrequest)
      throws DSException
  {
    // The DSSession is required; every other constructor argument may be null.
    if (dssession == null) {
      throw new NullPointerException();
    }
    this.dssession = dssession;
    this.vdfManager = vdfManager;
    // The locale is read once, so later locale changes on the DSSession are not seen by this
    // object.
    this.locale = dssession.getLocale();
    this.sessionId = sessionId;
    this.commandUrl = commandUrl;
    this.hsession = hsession;
    this.hrequest = hrequest;
    this.vdfCache = new HashMap();
    this.dsObjectCache = new HashMap();
    vdfAttributeParser = new VDFAttributeParser("");
  }

  /**
   * Construct a VDFSession with an HttpServletResponse.
   *
   * @param dssession The DSSession that this VDFSession represents.
   * @param vdfManager The master VDFManager
   * @param hresponse The current HttpServletResponse.
   */
  public VDFSession(DSSession dssession, VDFManager vdfManager,
      String sessionId, String commandUrl, HttpSession hsession,
      HttpServletRequest hrequest, HttpServletResponse hresponse)
      throws DSException
  {
    this(dssession,
        vdfManager,
        sessionId,
        commandUrl,
        hsession,
        hrequest);
    this.hresponse = hresponse;
  }

  /**
   * Construct a VDFSession without a WebRequest, nor an HttpRequest.
   *
   * @param dssession The DSSession that this VDFSession represents
   * @param vdfManager The master VDFManager
   */
  public VDFSession(DSSession dssession, VDFManager vdfManager)
      throws DSException
  {
    // This leaves the request, response and HTTP session null, so the request-based helpers cannot
    // be used on such a session.
    this(dssession, vdfManager, null, null, null, null, null);
  }

  /**
   * Construct a VDFSession with an HttpServletRequest.
   */
  public VDFSession(DSSession dssession, VDFManager vdfManager
      , HttpServletRequest hrequest)
      throws DSException
  {
    // hrequest must be non-null; its session becomes the stored HttpSession.
    this(dssession, vdfManager, null
        , null
        , hrequest.getSession()
        , hrequest);
  }

  /**
   * Get the DSSession serving this web session
   *
   * @return        The DSSession object.
   */
  public DSSession getDSSession() {
    return dssession;
  }

  /**
   * Get the VDFManager serving this web session.
   *
   * @return        The VDFManager object.
   */
  public VDFManager getVDFManager() {
    return vdfManager;
  }

  /**
   * Get the Locale of the current Session.
   *
   * @return        The Locale of the current Session.
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Get the session Id that the servlet used as a key.
   */
  public String getId() {
    return sessionId;
  }

  // XForms post processing support.

  /**
   * Get the XForms post processing required flag.
   *
   * Predicate that returns true when the element DocuShare has determined
   * should be processed by the XForms client side processor.
   *
   * @return boolean Flag value.
   */
  public boolean getXFormsPostProcesssingRequired(){
    return xformsPostProcessingRequired;
  }

  /**
   * Note that XForms post processing is required.
   */
  public void noteXFormsPostProcesssingRequired(){
    xformsPostProcessingRequired = true;
  }

  /**
   * Get the name of the XForms processor requested, if one was requested.
   *
   * @return ProcessorName String The name of the requested processor.
   */
  public String getXFormsProcessorRequested(){
    return xformsProcessorRequested;
  }

  /**
   * Request a non-default XForms Processor.
   *
   * @param processorName The name of the requested processor.
   */
  public void requestXFormsProcessor(String processorName)
      throws DSWebException{
    xformsProcessorRequested = processorName;
  }

  // Frames and XFrames support

  /**
   *  Set the content type. (E.g., "text/html", "text/xml".
   *  Be sure to set this early, since we cannot always count on the
   *  rendering tags to be evaluated.
   */
  public void setContentType(String contentType){
    this.contentType = contentType;
  }

  /**
   *  Set the content disposition. (E.g., "inline", "attachment".
   *  Be sure to set this early, since we cannot always count on the
   *  rendering tags to be evaluated.
   */
  public void setContentDisposition(String contentDisposition){
    this.contentDisposition = contentDisposition;
  }

  /**
   *  Get the content disposition. (E.g., "inline", "attachment".
   */
  public String getContentDisposition(){
    return this.contentDisposition;
  }

  /**
   *  Get the VDFAttributeParser object of this session.
   *
   *  @return The VDFAttributeParser.
   */
  public VDFAttributeParser getVDFAttributeParser(){
    return vdfAttributeParser;
  }

  /**
    Get the content type.
    @return String the content type.
   */
  public String getContentType() {
    return contentType;
  }

  /*
   * For DocuShare XML error output
   */

  /**
   * Returns true if setWantsXMLErrors has been called during this session.
   */
  public boolean wantsXMLErrors()
  {
    return mWantsXMLErrors;
  }

  /**
   * Set flag so wantsXMLErrors returns true.
   */
  public void setWantsXMLErrors()
  {
    mWantsXMLErrors = true;
  }

  /**
   * The cached base URL for commands: the amber base, the current space
   * (if any) and the command path.
   */
  private String commandBase = null;

  /**
   * Returns the base URL to be used for all commands.
   */
  public String getCommandBase()
  {
    // The base is built once and reused for the rest of the session, so a later change of the
    // session's space is not reflected.
    if (commandBase == null)
    {
      StringBuffer buff =  new StringBuffer(ConfigManager
          .getInstance().getDSConfig().getUrlAmberBase());

      String space = dssession.getSpace();
      if (space != null)
      {
        buff.append("space/").append(space).append("/");
      }

      String c = commandUrl;
      // When no command URL was given, the session-specific command URL is tried first. A
      // DSException falls back to the global one.
      if (c == null) {
        try {
          c = ConfigManager.getInstance()
            .getDSConfig().getUrlAmberCommand(dssession);
        }
        catch (DSException e) {
          c = ConfigManager.getInstance().getDSConfig().getUrlAmberCommand();
        }

      }

      buff.append(c);

      commandBase = buff.toString();
    }

    return commandBase;
  }

  private boolean sameSpace(String a, String b)
  {
    if (a == null)
    {
      return b == null;
    }
    else
    {
      return a.equals(b);
    }
  }

  /**
   * Returns the command base without any space.
   */
  public String getCommandBaseIgnoreSpace()
      throws DSException, DSAuthorizationException
  {
    return getCommandBase("");
  }

  /*
   * use this function to get a command base for the space of the
   * given object.
   */
  public String getCommandBase(DSObject obj)
      throws DSException, DSAuthorizationException
  {
    String space = obj.getSpace();
    return getCommandBase(space);
  }


  /*
   * use this function when you have a space id.
   */
  public String getCommandBase(String space)
      throws DSException, DSAuthorizationException
  {
    // Null and null count as the same space, but "" differs from null, so getCommandBase("")
    // rebuilds the URL without a space segment.
    if (sameSpace(space, dssession.getSpace()))
    {
      return getCommandBase();
    }
    else
    {
      StringBuffer buff =  new StringBuffer(ConfigManager
          .getInstance().getDSConfig().getUrlAmberBase());

      // Both null and empty mean that no "space/<id>/" segment is added.
      if ((space != null) && !space.equals(""))
      {
        buff.append("space/").append(space).append("/");
      }

      String c = commandUrl;
      if (c == null) {
        try {
          c = ConfigManager.getInstance()
            .getDSConfig().getUrlAmberCommand(dssession);
        }
        catch (DSException e) {
          c = ConfigManager.getInstance().getDSConfig().getUrlAmberCommand();
        }
      }

      buff.append(c);
      return buff.toString();
    }
  }

  public String getLastQuery() {
    if (hsession != null) {
      return (String)hsession.getAttribute(LAST_QUERY_KEY);
    } else {
      return null;
    }
  }

  /**
   * Map an XML tag name to the actual VDF file that defines it
   * for this session. Looks it up in the vdfManager and caches the result.
   *
   * @param xmlTagName The name of tag Ex: dsList
   * @return       The VDF file object.
   */
  public VDF lookupVDF(String xmlTagName)
      throws DSWebException
  {
    // The cache is keyed by tag name only; the locale is fixed for the session at construction.
    VDF rv = (VDF)vdfCache.get(xmlTagName);
    if (rv != null)
    {
      return rv;
    }
    else
    {
      // Misses are not cached, so an unknown tag is looked up in the manager again every time.
      rv = vdfManager.lookup(xmlTagName, this.locale);
      if (rv == null)
      {
        return null;
      }
      else
      {
        vdfCache.put(xmlTagName, rv);
        return rv;
      }
    }
  }

  /**
   * Make up a VDFObject that wraps the DSObject. The DSObject is fetched
   * and cached if it is not cached yet.
   *
   * @param handle        The handle of the DSObject.
   * @param propertyNames The names of properties.
   * @return              A VDFObject that wraps the DSObject.
   */
  public VDFObject getVDFObject(DSHandle handle, DSSelectSet propertyNames)
      throws DSWebException, DSException
  {
    DSObject rv = getDSObject(handle, propertyNames);
    return getVDFObject(rv);
  }

  /**
   * Similar to getVDFObject, except if we have to go to the server to get
   * the object we'll get all of the properties
   *
   * @param handle  The handle of the DSObject.
   * @return        A VDFObject that wraps the DSObject.
   */
  public VDFObject getVDFObject(DSHandle handle)
      throws DSWebException, DSException
  {
    DSObject rv = getDSObject(handle, DSSelectSet.ALL_PROPERTIES);
    return getVDFObject(rv);
  }

  /**
   * Get a VDFObject corresponding to a DSObject object.
   *
   * @param rv  A DSObject.
   * @return    A VDFObject corresponding to the passed in DSObject object.
   */
  public VDFObject getVDFObject(DSObject rv)
      throws DSWebException, DSException
  {
    // The order matters where one type name is a prefix of another in spirit: "BulletinBoard" is
    // tested before "Bulletin", "Weblog" before "WeblogEntry", and "Wiki" before "WikiPage". A
    // subtype therefore maps to whichever matching type comes first.
    if (rv.isTypeOf("Collection"))
    {
      return (new VDFCollectionImpl((DSCollection)rv, this));
    }
    else if (rv.isTypeOf("Document"))
    {
      return (new VDFDocumentImpl((DSDocument)rv, this));
    }
    else if (rv.isTypeOf("Version"))
    {
      return (new VDFVersionImpl((DSVersion)rv, this));
    }
    else if (rv.isTypeOf("Rendition"))
    {
      return (new VDFRenditionImpl((DSRendition)rv, this));
    }
    else if (rv.isTypeOf("User"))
    {
      return (new VDFUserImpl((DSUser)rv, this));
    }
    else if (rv.isTypeOf("Group"))
    {
      return (new VDFGroupImpl((DSGroup)rv, this));
    }
    else if (rv.isTypeOf("BulletinBoard"))
    {
      return (new VDFBulletinBoardImpl((DSBulletinBoard)rv, this));
    }
    else if (rv.isTypeOf("Bulletin"))
    {
      return (new VDFBulletinImpl((DSBulletin)rv, this));
    }
    else if (rv.isTypeOf("Calendar"))
    {
      return (new VDFCalendarImpl((DSCalendar)rv, this));
    }
    else if (rv.isTypeOf("Event"))
    {
      return (new VDFEventImpl((DSEvent)rv, this));
    }
    else if (rv.isTypeOf("SavedQuery"))
    {
      return (new VDFSavedQueryImpl((DSSavedQuery)rv, this));
    }
    else if (rv.isTypeOf("URL"))
    {
      return (new VDFURLImpl((DSURL)rv, this));
    }
    else if (rv.isTypeOf("Subscription"))
    {
      return (new VDFSubscriptionImpl((DSSubscription)rv, this));
    }
    else if (rv.isTypeOf("MailMessage"))
    {
      return (new VDFMailMessageImpl((DSMailMessage)rv, this));
    }
    else if (rv.isTypeOf("Weblog"))
    {
      return (new VDFWeblogImpl((DSWeblog)rv, this));
    }
    else if (rv.isTypeOf("WeblogEntry"))
    {
      return (new VDFWeblogEntryImpl((DSWeblogEntry)rv, this));
    }
    else if (rv.isTypeOf("Workspace"))
    {
      return (new VDFWorkspaceImpl((DSWorkspace)rv, this));
    }
    else if (rv.isTypeOf("Wiki"))
    {
      return (new VDFWikiImpl((DSWiki)rv, this));
    }
    else if (rv.isTypeOf("WikiPage"))
    {
      return (new VDFWikiPageImpl((DSWikiPage)rv, this));
    }
    else if (rv.isTypeOf("Space"))
    {
      return (new VDFSpaceImpl((DSSpace)rv, this));
    }
    else
    {
      // An unknown type raises an Error, not a DSException, so ordinary DSException handlers do
      // not catch it.
      throw
          new Error("There is no known VDF Object corresponding to the DSObject Handle="
          + rv.getHandle() + " Class: " + rv.getClass().getName());
    }
  }

  /**
   *  Get a DSPropDesc object for the specified DSClass and property.
   *
   *  Results are kept in a static cache shared by all sessions.
   *
   *  @param dsclass     The given DSClass. Ex: Object
   *  @param name        The property name.  Ex: Handle
   *  @return            DSPropDesc of the specified class and property.
   */
  public static DSPropDesc
  getPropDesc(DSClass dsclass,
      String name) throws DSException
  {
    // The key joins the class name and the property name, e.g. "Document:title". Entries are
    // shared by every session and are never evicted.
    String cachekey = dsclass.getName() + ":" + name;
    DSPropDesc dspropdesc = null;


    /*
     *  If the cache contains the given key, return the
     *   DSPropDesc payload. Else, if the DSClass
     *   does not have an associated DSPropDesc object,
     *   use NO_SUCH_PROPERTY instance as a sentinel value.
     *   Then, return the DSPropDesc.
     */
    synchronized (propDescCache) {
      // containsKey is used instead of a null get, so a miss that was stored as NO_SUCH_PROPERTY
      // is never looked up again. Callers therefore receive the sentinel, never null, for a
      // property that does not exist.
      if (propDescCache.containsKey(cachekey)) {
        dspropdesc = (DSPropDesc) propDescCache.get(cachekey);
      }
      else {
        dspropdesc = dsclass.getPropDesc(name);
        if (dspropdesc == null) {
          dspropdesc = NO_SUCH_PROPERTY;
        }
        propDescCache.put(cachekey, dspropdesc);
      }
    }
    return dspropdesc;
  } // getPropDesc()

  /**
   * Returns an Iterator of the DSObjects for the handles, fetched
   * from the DSSession.
   *
   * @param handle  A handle[] of the DSObjects that are desired.
   * @return        The Iterator of DSObjects, or null if no handles are given.
   */
  public DSObjectIterator getDSObjects(DSHandle handle[], DSSelectSet propertyNames)
    throws DSException, DSAuthorizationException
  {
    // Only a null array gets null back; an empty array still goes to the server.
    if (handle == null) return (DSObjectIterator)null;
    return dssession.getObjects(handle, propertyNames);
  }

  /**
   * Get a DSObject from the cache or construct one and then cache it.
   * 
   * @param handle    A handle of the DSObject that is desired.
   * @return          The DSObject that corresponds to the specified
   *                  Handle.
   */
  public DSObject getDSObject(DSHandle handle)
      throws DSException, DSAuthorizationException
  {
    return getDSObject(handle, (DSSelectSet)null);
  }

  /**
   * Get a DSObject from the cache or construct one and then cache it.
   *
   * @param handle    A handle of the DSObject that is desired.
   * @param propertyNames   The properties to fetch if the DSObject has to be constructed.
   * @return          The DSObject that corresponds to the specified
   *                  Handle.
   */
  public DSObject getDSObject(DSHandle handle, DSSelectSet propertyNames)
      throws DSException, DSAuthorizationException
  {
    DSObject rv = null;
    // Whatever object was cached first for a handle is returned, whatever select set is passed
    // now.
    rv = (DSObject)dsObjectCache.get(handle);
    if (rv != null) return rv;

    // NO_PROPERTIES builds an empty object locally instead of fetching from the server. Because
    // the cache is keyed by handle alone, a later call asking for more properties still gets this
    // first cached object.
    if (DSSelectSet.NO_PROPERTIES.equals(propertyNames)) {
        rv = this.dssession.makeEmptyObject(handle);
    }
    else {
        rv = this.dssession.getObject(handle, propertyNames);
    }

    dsObjectCache.put(handle, rv);
    return rv;
  }


  /**
   * Get a DSObject from the cache or construct one and then cache it.
   *
   * @param handle    A handle of the DSObject that is desired.
   * @param propertyNames   The properties to fetch if the DSObject has to be constructed.
   * @return          The DSObject that corresponds to the specified
   *                  Handle.
   */
  public DSObject getDSObject(DSHandle handle, DSCompoundSelectSet propertyNames)
      throws DSException, DSAuthorizationException
  {
    DSObject rv = null;

    // This shares the per-session cache with the DSSelectSet overload, so the first fetch by
    // either overload decides which properties are loaded.
    rv = (DSObject)dsObjectCache.get(handle);
    if (rv != null) return rv;

    rv = this.dssession.getObject(handle, propertyNames);

    dsObjectCache.put(handle, rv);
    return rv;
  }

  /**
   * Put a DSObject in the session cache - useful if you change a
   * value in the session and want subsequent VDF calls to use it.
   *
   * @param dsObject    The DSObject we are putting in the cache.
   */
  public void setDSObject(DSObject dsObject)
  {
    // This replaces any cached object for the same handle, so later lookups in this session see
    // the new one.
    dsObjectCache.put(dsObject.getHandle(), dsObject);
  }

  // Cache values for getGroups
  private HashMap cachedMembership = new HashMap();

  public static final boolean vdfTracing = false;

  public static final String PAGE_SIZE = "page_size";
  public static final String OFFSET = "offset";
  public static final String TOTAL = "total";
  public static final String LEGAL_TYPES = "legal_types";
  public static final String SORT = "sort";
  public static final String ORDER = "order";
  public static final String VIEW = "view";
  public static final String EDIT_PREF = "edit_pref";
  public static final String FILTER = "filter";
  public static final String CHECK_BOXES = "check_boxes";
  public static final String DEFAULT_APPLICATION = "Paging";
  public static final String XML_QUERY = "xml_query";
  public static final String ARCHIVE_NAME = "dsarchive";
  public static final String SEARCH_APPLICATION = "SearchPaging";

  /**
   * Get all groups that a particular user is a member of.
   * The result is cached per session.
   *
   * @param handle        the handle of the user or group
   * @return              the handles of all groups the user or group
   *                      is a member of.
   */
  public DSHandle[] getGroups(DSHandle handle)
      throws DSException
  {
    return getGroups(handle, dssession);
  }

  public DSHandle[] getGroups(DSHandle handle, DSSession sessionWhichCreatedHandle)
      throws DSException
  {
    DSHandle rv[];
    DSObjectIterator dents;
    DSPrincipal principal;

    // Results are keyed by handle only. A handle first resolved through one session keeps its
    // cached groups even when another session is passed later.
    if ((rv = (DSHandle [])cachedMembership.get(handle)) != null)
      return rv;

    // An empty object is enough here because only group membership is read, with no properties.
    principal = (DSPrincipal) sessionWhichCreatedHandle.makeEmptyObject(handle);

    dents = principal.getGroups(DSSelectSet.NO_PROPERTIES);
    // The array is sized from the iterator's reported size before it is walked, so the two must
    // agree for every slot to be filled.
    rv = new DSHandle[dents.size()];

    int i = 0;
    while (dents.hasNext()) {
      DSObject group = dents.nextObject();
      rv[i++] = group.getHandle();
    }

    cachedMembership.put(handle, rv);

    return rv;
  }

  // HTTP Session support.

  public HttpSession getHttpSession()
  {
    if (hsession == null) {
        // Without a stored session, one is created on the request, so this returns null only if
        // hrequest is also null.
        return hrequest.getSession(true);
    }
    return hsession;
  }

  /**
   * Returns the HttpServletRequest, which may be null.
   */
  public HttpServletRequest getHttpRequest()
  {
    return hrequest;
  }

  /**
   * Returns the HttpServletResponse, which may be null.
   */
  public HttpServletResponse getHttpResponse()
  {
    return hresponse;
  }

  /**
   * Sets the WebRequest of this session; it may only be set once.
   */
  public void setWebRequest(WebRequest dsc)
  {
    // A second call throws; resetWebRequest is the way to replace the request.
    if (webRequest != null)
      throw new RuntimeException("VDFSession: WebRequest already set");
    this.webRequest = dsc;
  }

  /**
   * Get the WebRequest of this session.
   */
  public WebRequest getWebRequest() {
    return webRequest;
  }

  /**
   * resetWebRequest<br>
   *
   * Replaces the WebRequest, e.g. when logging back in as another user.
   */
  public void resetWebRequest(WebRequest webRequest) {
    // loginUser keeps any user cached before the reset.
    this.webRequest = webRequest;
  }

  /*
   *Dates and times
   *
   */
  private DateFormat _getDateFormat(String format)
      throws DSException
  {

    DateFormat dateFormat = null;
    String stringFormat = null;
    boolean Im24HourClock = false;
    // The 24-hour variant is chosen only when the localized "24_hour_clock" message equals "yes",
    // ignoring case.
    String b24HourClock = MessageDB.get("24_hour_clock", locale);
    if (b24HourClock != null && b24HourClock.equalsIgnoreCase("yes"))
      Im24HourClock = true;

    // Null and any unrecognised name both end in the short date-time branch.
    if (format == null)
      format = "short_time_date";

    if (format.equals("short")) {
      stringFormat = getDateTimeStringFormat("date_short_2");
      // If the format is not defined, use the java default
      if (stringFormat == null || stringFormat.startsWith("date") || stringFormat.length() == 0) {
          // A plain "th" locale is widened to th_TH before the JDK formatter is built.
          if(locale.toString().equalsIgnoreCase("th")) {
            Locale newldl = new Locale("th", "TH");
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, newldl);
          }
          else dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
      }
    }
    else if (format.equals("long")) {
      if (!Im24HourClock)
        stringFormat = getDateTimeStringFormat("date_time_full");
      else stringFormat = getDateTimeStringFormat("date_time_full_24");

      if (stringFormat == null || stringFormat.startsWith("date") || stringFormat.length() == 0) {
        if(locale.toString().equalsIgnoreCase("th")) {
            Locale newldl = new Locale("th", "TH");
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, newldl);
        }
        else dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
      }
    } else if (format.equals("RFC3339")) {
      // 'Z' is a literal letter, not a zone offset. The UTC time zone set below is what makes the
      // output correct, e.g. "2024-01-02T03:04:05Z".
      stringFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
      if(locale.toString().equalsIgnoreCase("th"))
      {
        Locale newldl = new Locale("th", "TH");
        dateFormat = new SimpleDateFormat(stringFormat, newldl);
      }
      else dateFormat = new SimpleDateFormat(stringFormat, locale);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    else if (format.equals("RFC4151")) {
      stringFormat = "yyyy-MM-dd";
      if(locale.toString().equalsIgnoreCase("th"))
      {
        Locale newldl = new Locale("th", "TH");
        dateFormat = new SimpleDateFormat(stringFormat, newldl);
      }
      else dateFormat = new SimpleDateFormat(stringFormat, locale);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    else {
      if (!Im24HourClock)
        stringFormat = getDateTimeStringFormat("date_time_short");
      else stringFormat = getDateTimeStringFormat("date_time_short_24");
      if (stringFormat == null || stringFormat.startsWith("date") || stringFormat.length() == 0) {
        if(locale.toString().equalsIgnoreCase("th")) {
            Locale newldl = new Locale("th", "TH");
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT
                , DateFormat.SHORT, newldl);
        }
        else dateFormat = DateFormat.
                getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
      }
    }
    // Use the format string from the message database
    if(dateFormat == null) {
        if(locale.toString().equalsIgnoreCase("th")) {
            Locale newldl = new Locale("th", "TH");
            dateFormat = new SimpleDateFormat(stringFormat, newldl);
        }
        else dateFormat = new SimpleDateFormat(stringFormat, locale);
    }
    return dateFormat;
  } /* end _getDateFormat() */

  /*
   * Get the date format, cached by format name.
   */
  public DateFormat getDateFormat(String format)
      throws DSException
  {
    // Formats are cached per session by name, so each pattern is built once. A null name is cached
    // under the null key.
    DateFormat dateFormat = (DateFormat) dateFormatMap.get(format);
    if (dateFormat == null) {
      dateFormat = _getDateFormat(format);
      dateFormatMap.put(format, dateFormat);
    }

    return dateFormat;
  } /* end getDateFormat() */

  /*
   * Get the date format locale set on the request, if any.
   */
  public Locale getDateFormatLocale() {
    Locale locale = null;
    try {
      if (hrequest != null) {
        locale =
            (Locale)hrequest.getAttribute("com.cymelia.docushare.date_format_locale");
      }
    }
    catch (Exception e) {
    }
    return locale;
  } /* end getDateFormatLocale() */

  /*
   * Get the date/time format string, preferring one for the date format locale.
   */
  public String getDateTimeStringFormat(String mainStringName)
      throws DSException
  {
    String thisStringFormat = null;

    Locale formatLocale = getDateFormatLocale();
    if (formatLocale == null) {
      thisStringFormat = MessageDB.get(mainStringName, locale);
    }
    else if (formatLocale != null && formatLocale.equals(locale)) {
      thisStringFormat = MessageDB.get(mainStringName, locale);
    }
    else {
      String thisString = mainStringName + "_" + formatLocale.toString();
      thisStringFormat = MessageDB.get(thisString, locale);
      // A missing locale-specific key is recognised by MessageDB handing the key back unchanged.
      // In that case the general key is used, e.g. "date_time_short_fr" falls back to
      // "date_time_short".
      if (thisString.equals(thisStringFormat)) {
        thisStringFormat = MessageDB.get(mainStringName, locale);
      }
    }
    return thisStringFormat;
  } /* end getDateTimeStringFormat() */

  /*
   * Build an image tag, cached by source, width, browser and alt text.
   */
  public String img(Map args)
      throws DSWebException, DSException
  {
    String alt = (String)args.get("alt");
    String src = (String)args.get("src");
    boolean needEnImg = false;
    String width = (String)args.get("width");

    if (width == null)
      width = "20";
    if (alt == null)
      alt = "";

    String userAgent = "";
    useAgentStuff:
        {
          // hrequest must be non-null here; sessions built without a request cannot render images.
          userAgent = hrequest.getHeader("User-Agent");
          if (userAgent == null)
            break useAgentStuff;

          String ua = userAgent.toLowerCase();
          // The IE path applies only when the agent contains "msie" and does not contain "en".
          // Every other browser, or a missing header, gets a plain tag.
          if (!((ua.indexOf("msie") != -1) && (ua.indexOf("en") == -1)))
            break useAgentStuff;

          // In the cached variant only PNG sources get the IE filter. img_no_cache applies the
          // filter to any source for matching agents.
          if (src.indexOf(".png") == -1)
            break useAgentStuff;
          else
            needEnImg = true;
        }
        // For example, src "a.png", width "20", no IE filter and alt "" give the key
        // "a.png20.false.". Height, border and title are not part of the key, so the first tag
        // built for a key is reused for all of them.
        String cacheKey = src + width + "." + needEnImg + "." + alt;
        synchronized (imageCache) {
          if (!imageCache.containsKey(cacheKey)) {
            String imgTag = img_output(args, needEnImg);
            imageCache.put(cacheKey, imgTag);
          }
          return (String)imageCache.get(cacheKey);
        }
  }

  /*
   * Build an image tag without caching it.
   */
  public String img_no_cache(Map args)
      throws DSWebException, DSException
  {

    String userAgent = "";
    boolean needEnImg = false;
    useAgentStuff:
        {
          userAgent = hrequest.getHeader("User-Agent");

          if (userAgent == null)
            break useAgentStuff;

          String ua = userAgent.toLowerCase();
          if (!((ua.indexOf("msie") != -1) && (ua.indexOf("en") == -1)))
            break useAgentStuff;

          needEnImg = true;
        }

        return img_output(args, needEnImg);
  }

  /**
   Give image parameters, output a string to be used for <img ...>
   @return String the output.
   */
  private String img_output(Map args, boolean isIE)
      throws DSException
  {
    String border = (String)args.get("border");
    String alt = (String)args.get("alt");
    String src = (String)args.get("src");
    String width = (String)args.get("width");
    String height = (String)args.get("height");
    String title = (String)args.get("title");

    if (border == null)
      border = "0";
    if (width == null)
      width = "20";
    if (height == null)
      height = "20";
    if (title == null)
      title = "";
    if (alt == null)
      alt = "";

    String urlprfx = "";
    // Sources starting with "/" are used as given. Others get the amber base URL prepended, e.g.
    // "icons/x.png" becomes base + "icons/x.png".
    if (!src.startsWith("/")) { // Relative sources are resolved against the amber base URL.
      urlprfx = ConfigManager.getInstance()
        .getDSConfig().getUrlAmberBase();
    }
    StringBuffer finalHtml = new StringBuffer();
    finalHtml.append("<img src=\"");
    // For IE the visible src is a blank GIF, and the real image is loaded through the style
    // filter, so both branches must keep the quote pairing consistent.
    if (isIE) {

      /*
       * For IE the AlphaImageLoader filter is used for PNG transparency.
       */
      finalHtml.append(ConfigManager.getInstance()
        .getDSConfig().getUrlAmberBase()).append("images/blank.gif\"");
      finalHtml.append(" style=\"filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='");
    }
    finalHtml.append(urlprfx).append(src);
    if (isIE) {
      finalHtml.append("', sizingMethod='image')\" ");
    }
    else {
      finalHtml.append("\" ");
    }
    // Attribute values are appended as they are, without escaping.
    finalHtml.append("border=\"").append(border).append("\" width=\"")
        .append(width).append("\" height=\"").append(height).
        append("\" alt=\"").append(alt)
        .append("\" title=\"").append(title).append("\" class=\"midalign\"></img>");
    return finalHtml.toString();
  }

  /*
   * Get the current sort order. The default is geared
   * toward the search services.
   */
  public String getSortOrder(DSSortSpec sort[])
  {

    String rv = null;

    watchSort:
        {
          if (sort == null || sort.length == 0) {
            rv = "no_sort";
            break watchSort;
          }

          // Only the first one or two sort specs are examined; any later specs never change the
          // name returned.
          if (sort[0].getProperty().equals("Object.title") && sort[0].isDescending()) {
            rv = "title_reversed";
            break watchSort;
          }

          if (sort[0].getProperty().equals("Object.title")) {
            rv = "title";
            break watchSort;
          }

          // Java binds && tighter than ||, so this matches either "classname" then
          // "Object.modified_date", or "Object.modified_date" then "classname". It must stay ahead
          // of the plain modified_date test below, otherwise a modified_date-then-classname sort
          // would be reported as "date".
          if (sort[0].getProperty().equals("classname") && (sort.length > 1) && sort[1].getProperty().
              equals("Object.modified_date") || sort[0].getProperty().equals("Object.modified_date") && (sort.length > 1) && sort[1].getProperty().equals("classname")) {
            rv = "type_and_date";
            break watchSort;
          }

          if (sort[0].getProperty().equals("Object.modified_date")) {
            if (sort[0].isDescending()) {
              rv = "date";
            } else {
              rv = "date_ascending";
            }

            break watchSort;
          }

          if (sort[0].getProperty().equals("classname") && (sort.length > 1) && sort[1].getProperty().equals("Object.title")) {
            rv = "type_and_title";
            break watchSort;
          }

          if (sort[0].getProperty().equals("owner")) {
            rv = "owner";
            break watchSort;
          }

          // More general cases
          String name = sort[0].getProperty();

          // A DSException while resolving the class or property leaves rv null, so unknown sorts
          // come back as null rather than "no_sort".
          try {
            int dot = name.indexOf(".");

            // For a property such as "Document.size", the part before the first dot is taken as
            // the class and the rest as the property. The full name is returned only if both
            // resolve on the server.
            if (dot > -1) {
              String classname = name.substring(0, name.indexOf("."));
              String shortPropName = name.substring(name.indexOf(".") + 1);
              DSClass dsclass = dssession.getDSClass(classname);
              if (dsclass != null) {
                DSPropDesc propdesc = dsclass.getPropDesc(shortPropName);
                if ((propdesc != null)) {
                  rv = name;
                  break watchSort;
                }
              }
            }

          } catch (DSException e) {
          }
        }

        return rv;
  }

  /*
   * Keep track of the external sessions if any in order to access
   * the external server
   */
  public void setExternalSession(Map sessionMap) {
    this.sessionMap = sessionMap;
  }

  /*
   * get the external DSSession
   */
  public DSSession getExternalSession(String servername) {
    // setExternalSession must be called first, since sessionMap starts as null.
    DSSession dssession = (DSSession)(sessionMap.get(servername));
    return dssession;
  }

  /*
   * Set the name of the external server
   */
  public void setExternalServerName(String servername) {
    externalServerName = servername;
  }

  /*
   * Get the name of the external server
   */
  public String getExternalServerName() {
    return externalServerName;
  }

  /*
   * Get the user's browser information
   */
  public String getUserAgent()
      throws DSException
  {
    String userAgent = hrequest.getHeader("User-Agent");
    return userAgent;
  }

  public boolean isIllDefinedDoctype()
  {
    return ill_defined_doctype;
  }

  /**
   * Marking the doctype as ill-defined clears both values, makes the getters return null, and
   * turns both setters into silent no-ops from then on.
   */
  public void markIsIllDefinedDoctype()
  {
    this.ill_defined_doctype = true;
    this.doctype_system      = (String) null;
    this.doctype_public      = (String) null;
  }

  public String getDoctypePublic()
  {
    return (this.ill_defined_doctype ? (String) null : this.doctype_public);
  }

  /*
   * Only one doctype public may be set; a second one is an error.
   */
  public void setDoctypePublic(String publicdoctypepath)
      throws VDFEvaluateException
  {
    if (this.ill_defined_doctype)
      return;

    // Only the first value is accepted; a second set while one is present throws.
    if (this.doctype_public != null) {
      throw
          (new VDFEvaluateException("DOCTYPE PUBLIC ALREADY SET"));
    }
    else {
      this.doctype_public = publicdoctypepath;
    }
  }

  public String getDoctypeSystem()
  {
    return (this.ill_defined_doctype ? ((String) null) : (this.doctype_system));
  }


  public void setDoctypeSystem(String systemdoctypepath)
      throws VDFEvaluateException
  {
    if (this.ill_defined_doctype)
      return;

    if (this.doctype_system != null) {
      throw new VDFEvaluateException("DOCTYPE SYSTEM ALREADY SET");
    }
    else {
      this.doctype_system = systemdoctypepath;
    }
  }

  /*
   * get_value
   *
   * This is to support getting some parameter value when the form was posted to
   * some other location.
   */
  public String get_value(Map args)
      throws DSException
  {
    String parameter = (String)args.get("parameter");
    String default1  = (String)args.get("default");
    return get_value(parameter, default1);
  }

  public String get_value(String parameter, String default1)
  {
    Map map  =  (Map )getHttpSession()
      .getAttribute("com.cymelia.docushare.parameter_data");

    do_map_stuff:
    {
      // Both a missing parameter and a missing map fall through to the default.
      if (parameter == null || map == null)
        break do_map_stuff;

      Object _value = map.get(parameter);
      // A stored value that is present but neither a String nor a String[] raises
      // ClassCastException.
      if (_value == null)
        break do_map_stuff;

      String value = null;
      // For form-style String[] values the first element is used; an empty array returns null, not
      // the default.
      if (_value instanceof String [])
      {
        if (((String []) _value).length > 0)
        {
          value =  ((String []) _value)[0];
        }
      }
      else
      {
        value =  (String) _value;
      }
      return value;
    }

    // With no default given, an empty string is returned, never null, unless a stored value was
    // itself null.
    if (default1 != null) { 
        return default1;
    }
    else return "";
  }

  /*
   * set_value
   *
   * Once again, this is to support posts that are posted
   * to different locations, but really require values that were
   * calculated by the original sender.  In other words, the original
   * page had a calculated variable, and later someone hit "submit"
   * and the handler associated with that submit needs the value
   * that was calculated at the time the page was submitted.
   *
   */
  public void set_value(Map args)
      throws DSException
  {
    String name = (String) args.get("argname");
    Object value = args.get("argval");
    set_value(name, value);
  }


  public void set_value(String name, Object value)
  {
    // Null or empty names are ignored, so nothing is stored.
    if (name != null && name.length() > 0)
    {
      HttpSession httpSession = getHttpSession();
      Map map  =  (Map)httpSession.getAttribute("com.cymelia.docushare.parameter_data");
      if (map == null)
        map = new HashMap();

      map.put(name, value);

      // The attribute is set again so that a newly created map is stored. It also re-publishes an
      // existing one after the change.
      httpSession.setAttribute("com.cymelia.docushare.parameter_data", map);
    }
  }

  /*
   * remove_value
   *
   * Remove a value from the session map
   *
   */
  public void remove_value(Map args)
      throws DSException
  {
    // Any failure while removing is swallowed; the call never throws.
    try {
      String parameter = (String)args.get("parameter");
      if (parameter != null) {
        Map map  =  (Map )getHttpSession()
          .getAttribute("com.cymelia.docushare.parameter_data");
        if(map != null) map.remove(parameter);
      }
    }
    catch(Exception e) {
    }
  }

  /*
   * set_user_msg
   *
   * It is sometime useful to show information to the user as we do some
   * computation.  There are cases when we want the error provided even if
   * the page crashes, yet showing the information to the user will imply
   * something about changing page flow.
   *
   */
  public void set_user_msg(Map argmap)
      throws DSWebException, DSException
  {

    HttpSession httpSession = getHttpSession();
    if (httpSession == null)
      return; // something is very wrong, by definition don't crash on the user

    // Retrieve the userMsgsCircularQueue or create a new one if one does not exist
    Queue msgQue = (Queue)httpSession.getAttribute("docushare.userMsgsCircularQueue");
    if (msgQue == null) {
      // size of the Queue is from docushare config file, default 20
      int queueSize = (
          (ConfigManager.getInstance()
        .getDSConfig())).getInteger("docushare.user_msg_queue_size"
          , 20
          , getDSSession());
      msgQue = new Queue(queueSize);
    }

    // The VDFSimpleObject is the way the queue handles the messages
    // included in the argmap from amber calls, not hardcoded
    VDFSimpleObject msgObj = new VDFSimpleObject();
    
    // Every argument of the call is copied into the message, so the caller decides which fields it
    // carries.
    Iterator iter = argmap.keySet().iterator();
    while(iter.hasNext())
    {
        String key = (String)iter.next();
        msgObj.put(key, argmap.get(key));
    }

    msgQue.queueAdd(msgObj);
    httpSession.setAttribute("docushare.userMsgsCircularQueue", msgQue);
  }

  /*
   * get_user_msgs
   *
   * After the user does some computations we might set a message
   * to the user.  Later on we print these items for the user.
   */
  public VDFArrayList get_user_msgs()
      throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return new VDFArrayList();

      // Retrieve the userMsgsCircularQueue, if any
      Queue msgQue = (Queue)httpSession.getAttribute("docushare.userMsgsCircularQueue");
      if (msgQue == null) {
        return new VDFArrayList();
      }

      // Reading returns the messages newest first and then empties the queue, so each message is
      // shown once. An empty queue is not written back.
      VDFArrayList rv = msgQue.getQueueMostRecentFirst();
      if (rv.size() > 0) {
        msgQue.queueClear();
        httpSession.setAttribute("docushare.userMsgsCircularQueue", msgQue);
      }

      return rv;
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * get_user_msgs_size_queue
   *
   * Return the number of user messages waiting in the queue.
   *
   */
    public int get_user_msgs_size_queue()
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return 0;

      // Retrieve the userMsgsCircularQueue, if any
      Queue msgQue = (Queue)httpSession.getAttribute("docushare.userMsgsCircularQueue");
      if (msgQue == null) {
        return 0;
      }

      // Only the count is needed here, and the queue is left intact.
      VDFArrayList rv = msgQue.getQueueMostRecentFirst();

      return rv.size();
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }
    
  /*
   * set_error_msg
   *
   * It is sometime useful to show information to the user as we do some
   * computation.  There are cases when we want the error provided even if
   * the page crashes.
   *
   */
  public void set_error_msg( String error)
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return; // something is very wrong, by definition don't crash on the user

      // Retrieve the errorMsgsSet or create a new one if one does not exist
      Set errorSet = (Set)httpSession.getAttribute("docushare.errorMsgsSet");
      if (errorSet == null) {
        errorSet = new HashSet();
      }
      // A Set is used, so repeated identical errors are kept once and their order is not
      // preserved.
      errorSet.add(error);

      httpSession.setAttribute("docushare.errorMsgsSet", errorSet);
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * has_error_msgs
   *
   * When doing some computations, we save error mesages per session.
   * Later we check for these error messages and post them to the user.
   */
  public boolean has_error_msgs()
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return false;

      // Retrieve the errorMsgsSet
      Set errorSet = (Set)httpSession.getAttribute("docushare.errorMsgsSet");
      if (errorSet == null) {
        return false;
      }

      return !(errorSet.isEmpty());
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * get_error_msgs
   *
   * After the system does some computations we might set an error message
   * to the user. We can then check for this error mesage (using
   * has_error_msgs) and later on we print those error message to the user.
   */
  public VDFArrayList get_error_msgs()
        throws DSWebException
  {

    // Retrieve the errorMsgsSet, if any
    HttpSession httpSession = getHttpSession();
    // Unlike has_error_msgs, this has no null-session guard and does not wrap exceptions.
    Set errorSet = (Set)httpSession.getAttribute("docushare.errorMsgsSet");
    if (errorSet == null) {
      return new VDFArrayList();
    }

    VDFArrayList rv = new VDFArrayList();
    Iterator iter = errorSet.iterator();
    while (iter.hasNext()) {
      String error = (String) iter.next();
      rv.add(error);
    }
    
    // The set is cleared only after it has been copied, so the returned list survives the
    // clearing.
    errorSet.clear();
    httpSession.setAttribute("docushare.errorMsgsSet", errorSet);

    return rv;
  }
  
  /*
   * set_multi_file_msg
   *
   * Show completion status to the user when uploading multiple files
   *
   */
  public void set_multi_file_msg( String completion)
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return; // something is very wrong, by definition don't crash on the user


      // Replace any existing message with the current one
      httpSession.setAttribute("docushare.completionMsg", completion);
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * get_multi_file_msg
   *
   * After the user uploads multiple files at once we create a completion message.
   * This looks in the Session and returns that completion message if it exists.
   */
  public String get_multi_file_msg()
        throws DSWebException
  {

    HttpSession httpSession = getHttpSession();
    String rv =  (String) httpSession.getAttribute("docushare.completionMsg");
    
    // The message is consumed on read; the "has" check then sees an empty string and reports
    // false.
    if(rv==null) rv="";
      
    // The message is consumed: reset the attribute to an empty string
    // rather than removing it from the session.
    httpSession.setAttribute("docushare.completionMsg", "");
    return rv;
  }

  /*
   * has_multi_file_msg
   *
   * After the user uploads multiple files at once we create a completion message
   * This checks in the Session if a completion message exists or not.
   */
  public boolean has_multi_file_msg()
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return false;

      // Check to see if there is no completion message
      String msg = (String) httpSession.getAttribute("docushare.completionMsg");
      if (msg == null) {
        return false;
      }

      // Null and empty both mean that there is no message.
      return !(msg.isEmpty());
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * set_removed_files_msg
   *
   * Stores the names of files that were rejected from a drag and drop
   * upload, to display them to the user later.
   *
   */
  public void set_removed_files_msg( String removedFilesString)
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return; // something is very wrong, by definition don't crash on the user


      // Replace any existing message with the current one
      httpSession.setAttribute("docushare.dragDropLimitRemovedFiles", removedFilesString);
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * get_removed_files_msg
   *
   * Retrieve the names of the files rejected from a drag and drop upload
   * and clear them in the session.
   */
  public String get_removed_files_msg()
        throws DSWebException
  {

    HttpSession httpSession = getHttpSession();
    String rv =  (String) httpSession.getAttribute("docushare.dragDropLimitRemovedFiles");

    if(rv==null) rv="";

    // Clear the removed files Session variable after reading it here
    httpSession.setAttribute("docushare.dragDropLimitRemovedFiles", "");
    return rv;
  }

  /*
   * has_removed_files_msg
   *
   * Checks in the Session if names of files rejected from a drag and drop
   * upload exist or not.
   */
  public boolean has_removed_files_msg()
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return false;

      // Check to see if there is no removed files message
      String msg = (String) httpSession.getAttribute("docushare.dragDropLimitRemovedFiles");
      if (msg == null) {
        return false;
      }

      return !(msg.isEmpty());
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * set_error_files_String
   *
   * Stores the names of files whose upload failed, to be used later
   * (e.g. in the user message output section).
   */
  public void set_error_files_String( String errorFilenameString)
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return; // something is very wrong, by definition don't crash on the user

      // Replace any existing message with the current one
      httpSession.setAttribute("docushare.errorFilesString", errorFilenameString);
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * get_error_files_String
   *
   * Retrieve the string with the names of the files whose upload failed
   * and clear it in the session.
   */
  public String get_error_files_String()
        throws DSWebException
  {

    HttpSession httpSession = getHttpSession();
    String rv =  (String) httpSession.getAttribute("docushare.errorFilesString");

    if(rv==null) rv="";

    // Clear the error files Session variable after reading it here
    httpSession.setAttribute("docushare.errorFilesString", "");
    return rv;
  }

  /*
   * has_error_files_String
   *
   * Checks if a non-empty string with the names of the files whose upload
   * failed exists in the session.
   */
  public boolean has_error_files_String()
        throws DSWebException
  {

    try {
      HttpSession httpSession = getHttpSession();
      if (httpSession == null)
        return false;

      // Check to see if there is no error files string
      String msg = (String) httpSession.getAttribute("docushare.errorFilesString");
      if (msg == null) {
        return false;
      }

      return !(msg.isEmpty());
    }
    catch (Exception e) {
      throw new DSWebInfoException(e.getMessage());
    }
  }

  /*
   * Find the Title for the DSObject identified by the handle.
   * Return null if not found
   */
  public String getDSObjectTitle(DSHandle handle) {

    String rv = null;
    try {
      // An empty or unknown class name returns null before any fetch. Any exception during the
      // fetch also gives null.
      if (getDSObjectClassName(handle) == null) {
        return null;
      }

      // Only title and space are requested. If the handle was cached earlier, though, the cached
      // object is used as it is.
      DSSelectSet ss = new DSSelectSet(new String []
                                                    {
              "title"
              , "space"
                                                    }
      );
      VDFObject vobj = getVDFObject(handle, ss);
      if (vobj == null) {
        return null;
      }

      rv = vobj.getTitle();
    }
    catch (Exception e) {
      return null;
    }
    return rv;
  }

  /*
   * Find the classname for the DSObject identified by the handle.
   * Return null if not found
   */
  public String getDSObjectClassName(DSHandle handle) {

    String rv = null;
    try {
      rv = handle.getClassName();
      // Null, empty or unresolvable class names all return null, as does any DSException.
      if (rv == null || rv.equals("")) {
        return null;
      }

      DSClass dsClass = getDSSession().getDSClass(rv);
      if (dsClass == null) {
        return null;
      }
    }
    catch (DSException e) {
      return null;
    }
    return rv;
  }

  // Return true if Javascript is enabled in DocuShare (by the sys admin)
  // and if the Javascript checkbox is enabled (by the user)
  public boolean isEnableJavascript()
      throws DSWebSystemException
  {
    // If Javascript is disabled by the admin, return false
    boolean rv ;
    try {
      rv = (
          (ConfigManager.getInstance()
        .getDSConfig())).enableJavascript(getDSSession());
      // The admin setting is checked first; when it is off, the user preference is never read.
      if (!rv)
        return false;
    }
    catch (DSException e) {
      throw new DSWebSystemException(e);
    }

    // If Javascript is disabled by the user, return false
    try {
      // A missing or non-Boolean "javascriptOn" value falls into the catch and counts as enabled.
      rv   = ((Boolean) loginUser()
        .getDSObject()
        .get("javascriptOn")).booleanValue();
    }
    catch (Exception e) {
      rv = true;
    };
    return rv;
  } // End isEnableJavascript
    
  // Return true if WYSIWYG is enabled in DocuShare (by the sys admin)
  // and if the WYSIWYG checkbox is enabled (by the user)
  public boolean isEnableWYSIWYG() 
    throws DSWebSystemException
  {
    // WYSIWYG requires JavaScript to be enabled, so both of that method's checks apply here too.
    if( !isEnableJavascript() )
       return false;

    try {
      if ( !(
          (ConfigManager.getInstance()
            .getDSConfig())).enableWYSIWYG(getDSSession()) )
        return false;
    }
    catch (DSException e) {
      throw new DSWebSystemException(e);
    }

    try {
      // Here a failure reading the user preference is an error, unlike the JavaScript preference,
      // which defaults to true.
      return ((DSUser)loginUser().getDSObject()).getUseRichTextEdit();
    }
    catch (Exception e) {
      throw new DSWebSystemException(e);
    }
  } 

  
  public DSLoginPrincipal getLoginPrincipal()
    throws DSException
  {
    return this.webRequest.getLoginPrincipal();
  }

  public DSHandle getLoginPrincipalHandle()
    throws DSException
  {
    return this.webRequest.getLoginPrincipalHandle();
  }

  public VDFUser loginUser()
    throws DSWebException, DSException
  {
    if (loginUser == null) {
      // The login user is resolved once and cached, so later calls skip the server.
      loginUser = (VDFUser)getVDFObject(getLoginPrincipal());
    }
    return loginUser;
  }
  
  /**
   *  setNoCache
   *
   * Commands may call this to prevent caching of any kind beyond the
   * life of the request.
   */
  public void setNoCache()
      throws DSException, DSWebException
  {
    this.noCache = true;
  } // End setNoCache

  public boolean getNoCache()
  {
    return this.noCache;
  }

  public void traceLocation(ProblemTracker pt) {
  }

////////////////////////////////////////////////////////////////
//
// Site specific methods to support paging, sorting, and expanding
// a list of DS objects. The settings are held in the user's session.
//
////////////////////////////////////////////////////////////////

  // To support paging, sorting, and expanding
  private Map    siteSpecificPagedData = null;
  
  private Map getSiteSpecificPagedData(String application){
      // Without an HttpSession, use the request's session
      if(siteSpecificPagedData==null){
          if(hsession==null){
              // The map is fetched once per request and then held in this field, so later calls
              // ignore the application argument.
              siteSpecificPagedData = (Map) hrequest.getSession().getAttribute(application);
          }else{
              siteSpecificPagedData = (Map) hsession.getAttribute(application);
          }
      }

      // A missing map is created and stored in the session at once, so later calls in other
      // requests find it.
      if (siteSpecificPagedData == null){
        siteSpecificPagedData = new HashMap();
        if(hsession==null){
            hrequest.getSession().setAttribute(application, siteSpecificPagedData);
        }else{
            hsession.setAttribute(application,siteSpecificPagedData);
        }
      }    
      return siteSpecificPagedData;
  }

  public Object getSiteSpecificPagingValue(String application, String name, String _default){
      Map map = getSiteSpecificPagedData(application);
      Object value = map.get(name);
     
      if (value == null) {
          value = _default;
      }
      return value;    
  }

  public void setSiteSpecificPagingValue(String application, String name, Object value){
      Map map = getSiteSpecificPagedData(application);
     
      if (map!= null){
          map.put(name,value);
      }           
  }

  /**
   * This clears both the session attribute and the field, so the next paging lookup reloads or
   * recreates the map.
   */
  public void removeSiteSpecificPagedData(String application){
      HttpSession httpSession = getHttpSession();

      // check the memory first
      if(siteSpecificPagedData == null){
          siteSpecificPagedData = (Map) httpSession.getAttribute(application);
      }

      // Object was found in memory or the session
      if(siteSpecificPagedData != null){
          // Session level
          httpSession.removeAttribute(application);
          //Request level
          siteSpecificPagedData = null;
      }
  }

  
  /**
   * Store a paging key value pair in session management
   *
   * @param container   The caller id of the container or list of items you are paging
   * @param application The vdf file making the call
   * @param name        The key of the paging value you want to store
   */
  public void setPagingValue(String container,String application,String name, Object value){
      Map map = getPagedData(container,application);
      
      if (map != null){
        map.put(name,value);
      }
  }
  
  public void setPagingValue_int(String container,String application,String name, int value){
      setPagingValue(container,application,name,Integer.toString(value));
  }  

  public void setPagingValue_boolean(String container,String application,String name, boolean value){
      setPagingValue(container,application,name,Boolean.toString(value));
  }  
  
 /**
  * Gets the paging key value pair out of session management
  *
  * @param container   The caller id of the container or list of items you are paging
  * @param application The vdf file making the call
  * @param name        The key of the paging value
  */ 
  public Object getPagingValue(String container,String application,String name, String _default){
      Map map = getPagedData(container,application);
      Object value = map.get(name);
      
      if (value == null){
          value = _default;
      }    
      
      return value;        
  }
 
  public int getPagingValue_int(String container,String application, String name,int _default){
      String _d = Integer.toString(_default);
      String _s = (String)getPagingValue(container,application,name,_d);
      int returnValue = 0;
      if (_s != null){
         // Integer.parseInt throws NumberFormatException if the stored value is not numeric. The
         // default is stored as a string, e.g. 10 becomes "10".
         returnValue = Integer.parseInt(_s);
      }
      
      return returnValue;        
  } 
 
  public boolean getPagingValue_boolean(String container,String application, String name,boolean _default){
      String _d = Boolean.toString(_default);
      String _s = (String)getPagingValue(container,application,name,_d);
      boolean returnValue = false;
      if (_s != null){
         // Any string other than "true" (ignoring case) reads as false.
         returnValue = Boolean.parseBoolean(_s);

      }
      
      return returnValue;        
  } 
 
  /*
   * Removes a paging key value pair from the session
   *
   * @param container   The caller id of the container or list of items you are paging
   * @param application The vdf file making the call
   * @param name        The key of the paging value to remove
   */
  public void removePagingValue(String container,String application, String name){
      Map map = getPagedData(container,application);
      
      map.remove(name);
  }
  
    private Map pagedData  = null;

    // Constants - start

    // Used in paging rules to denote any collection
    public static final String ALL_COLLECTION_TYPES = "AllCollectionTypes";

    // Used in paging rules to denote any document
    public static final String ALL_DOCUMENT_TYPES   = "AllDocumentTypes";

    public static final String OFFICE_FEATURE_KEY             = "features";
    public static final String OFFICE_FEATURE_NOT_OPT_OUT     = "not_opt_out";
    public static final String OFFICE_FEATURE_CHECKOUT_ENABLED = "checkout_enabled";
    public static final String OFFICE_FEATURE_VALID_AUTH_TYPE = "valid_auth_type";
    public static final String OFFICE_FEATURE_NOT_FX_MARKET = "not_fx_market";
    public static final String OFFICE_FEATURE_WINDOWS_ONLY = "windows_only";

    // Constants - end

    public Map getPagedData(String cacheId, String application){
        HttpSession httpSession = getHttpSession();
        
        // check the memory first
        if(pagedData == null){
            // Once loaded, the map is held in this field for the request, so a second application
            // name in the same request gets the first map.
            pagedData =  (Map)httpSession.getAttribute(application);
        }

        // Object was found in memory or the session
        if(pagedData != null){
            String containerId = (String)pagedData.get("container");
            // The stored map belongs to one container at a time. Asking for another container
            // drops its data and starts fresh. cacheId must not be null.
            if(!cacheId.equals(containerId)){
                // Different container: clear the session and request cache
                httpSession.removeAttribute(application);
                pagedData = null;
            }
        }
            
        if (pagedData == null){
            pagedData = new HashMap();
            // The owning container is recorded under "container", so callers must not use that
            // name as a paging key.
            pagedData.put("container",cacheId);
            httpSession.setAttribute(application, pagedData);
        }
        
        return pagedData;
    }

    /**
    * Removes the paged data of the application from the session
    * and from this request.
    */
    public void removePagedData( String application){
        HttpSession httpSession = getHttpSession();
        // check the memory first
        if(pagedData == null){
            // When data was already held for another application, this removes that name from the
            // session while the held map is dropped.
            pagedData =  (Map)httpSession.getAttribute(application);
        }

        // Object was found in memory or the session
        if(pagedData != null){
            // Session level
            httpSession.removeAttribute(application);
            //Request level
            pagedData = null;
        }
    }

  /**
   * spaceName
   *
   * Return the current space name. If the space can't be discovered 
   * it will return an empty string.
   */
  public String spaceName()

  {
    String rv = "";
      // A null space means that no space is set, and it is reported as "".
      rv = dssession.getSpace();
      if (rv == null) {
          rv="";
      }
    return(rv);
  } // End spaceName
  
  public Set<String> getClonesOfType(String classOf, String linkType) 
    throws DSException, VDFNoSuchVariableException 
  {
	Set<String> classes = new HashSet<String>();
	  
	String[] legalClasses = dssession.getLegalDestinationClasses(linkType);
	// Keep the classes that are classOf or derived from it
	for( String c : legalClasses ) {
		DSClass cls = dssession.getDSClass(c); 
		// An unresolvable legal destination class aborts the whole call rather than being skipped.
		if( cls == null ) 
			throw new VDFNoSuchVariableException("DSClass");
		// A class qualifies if either its name or its original class name equals classOf, which
		// covers classes derived from it.
		if(cls.getName().equals(classOf) || cls.getOriginalClassName().equals(classOf) ) 
	  			classes.add(c);
	}
	return classes;
  }
  
  // Returns false if any of the requested office integration features is not available.
  public boolean enableOfficeIntegration( Map args ) 
    throws DSWebOfficeException 
  {
    try {
      String arg = (String) args.get(OFFICE_FEATURE_KEY);
      // For example, "windows_only,not_opt_out" gives two features checked in order. Unknown names
      // are ignored, and a missing argument returns true.
      String[] features = arg != null ? arg.split(",") : new String[]{};
      VDFConfig vdfconfig = new VDFConfigImpl(this);
      for (int i=0; i<features.length; i++) {
      	if (features[i].equals(OFFICE_FEATURE_WINDOWS_ONLY)) { 
	    	String agent = getUserAgent();
	    	// A missing User-Agent passes this check; only a known agent without "win" fails it.
	    	if (agent != null && agent.toLowerCase().indexOf("win") < 0) {
	      		return false;
	      	}
	    } else if ( features[i].equals( OFFICE_FEATURE_NOT_OPT_OUT ) ) {
	      VDFUser user = loginUser();
	      if ( user != null && user.opt_out_office_integration() ) {
			return false;
	      }
	    } else if ( features[i].equals( OFFICE_FEATURE_CHECKOUT_ENABLED ) ) {
	      if( ! vdfconfig.enable_checkout_office_integration() )
			return false;
		} else if ( features[i].equals( OFFICE_FEATURE_VALID_AUTH_TYPE ) ) {
			Boolean enableRemoteUser = (Boolean) vdfconfig.get("docushare.amber.enable_remote_user");
	      	Boolean enableBasicAuth = (Boolean) vdfconfig.get("docushare.amber.enable_basic_auth");
	      	// Both values are unboxed, so a missing config entry throws here. The catch below then
	      	// turns that into a DSWebOfficeException.
	      	if (!enableRemoteUser && !enableBasicAuth)
	      		return false;
	    } else if ( features[i].equals( OFFICE_FEATURE_NOT_FX_MARKET ) ) {
	      String market = (String) getDSSession().getServerProperty( "companyBrand" );
	      // A missing "companyBrand" property throws here and is likewise wrapped by the catch.
	      if (market.equals("FX"))
	        return false;
	    }
      }
      return true;
    }
    catch( Exception e ) {
      throw new DSWebOfficeException(e);
    }
  }

} //VDFSession
