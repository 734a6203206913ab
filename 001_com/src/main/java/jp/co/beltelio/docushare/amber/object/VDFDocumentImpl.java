/*
 * Wraps one repository document so page templates can read its URLs, icons, lock state, versions,
 * routing jobs and office-editing links. The inherited dsobject, session, dssession and config
 * fields supply the underlying document and its services. Several answers are cached on the
 * wrapper after their first computation: lock owner, draft flag, preferred version, version list,
 * and the config, login user, origin and user agent used by the office links. versions() replaces
 * dsobject with a refetched copy that carries linked version data, and later calls on this wrapper
 * read that copy. The two office-link methods choose a WebDAV prefix through mimetype_shows_in and
 * then append the address built by getUri.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkCountInfo;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.routing.DSRouting;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Methods named in lower case with underscores (get_url, is_locked, versions) are the
 * template-facing accessors; camel-case methods are helpers or cache primers used by other code.
 */
public class VDFDocumentImpl extends VDFRestfulObjectImpl implements VDFDocument {
  /**
   * Filled by the first versions() call and returned unchanged afterwards, so the select_set
   * argument of later calls has no effect.
   */
  VDFArrayList versionList = null;
  /**
   * Read only when lockedByIsKnown is true; in that state null means "known to be unlocked".
   */
  private VDFObject cachedLockedBy = null;
  private boolean lockedByIsKnown = false;
  /**
   * Meaningful only once isSet_CachedIsDraft is true; before that, false says nothing.
   */
  private boolean cachedIsDraft = false;
  private boolean isSet_CachedIsDraft = false;
  /**
   * These four are created lazily by the office-link methods and reused for the wrapper's
   * lifetime.
   */
  protected VDFConfig vdfConfig = null;
  protected VDFUser loginUser = null;
  protected String origin = null;
  private String userAgent = null;

  public static final String LOCK = "lock";
  public static final String UNLOCK = "unlock";
  public static final String ADD_VERSION = "add_version";
  public static final String CHECKIN = "checkin";
  public static final String CHECKOUT = "checkout";

/**
 * The superclass keeps doc as dsobject and session; the lazy caches all start empty.
 */
public VDFDocumentImpl(DSDocument doc, VDFSession session)
      throws DSException, DSWebException {
    super(doc, session);
  }

  /**
   * args must not be null because equals is called on it. Only "/similarDocuments" is answered
   * here; every other path goes to the superclass.
   */
  public Document get(String args)
      throws DSWebException, DSException {
    // currently only one method (getDuplicates) is associated with user
    if (args.equals("/similarDocuments"))
      return getDuplicates(new HashMap());
    else
      return super.get(args);
  }

  /**
   * Builds commandBase + "View/" or "Get/" + handle, plus "/" + file name when there is one.
   * Interact documents get View, and external-server requests gain a "dsarchive/" prefix, e.g.
   * commandBase + "dsarchive/Get/" + handle when the file name is empty.
   */
  public String get_url() throws DSWebException, DSException {
    // if we are not on same server as object, get remote url
    if (!isFromExternalServer() && handleIsRemote())
      return make_remote_url();

    String handle = dsobject.getHandle().toString();
    String filename = getFileName();
    filename = fixSlashInFileName(filename);

    String command = is_interact() ? "View/" : "Get/";

    if (isFromExternalServer()) {
      command = "dsarchive/" + command;
    }

    // getFileName returns "" on most read failures, so the URL then ends at the handle with no
    // file segment.
    if (filename == null || filename.length() == 0)
      return session.getCommandBase(dsobject) + command + handle;
    else {
      return session.getCommandBase(dsobject) + command + handle + "/" +
          removePoisonChars(filename);
    }
  }

  /**
   * Unlike the no-argument form, the remote check here has no external-server exception.
   */
  public String get_url(Map args) throws DSWebException, DSException {
    if (handleIsRemote())
      return make_remote_url(args);

    // Only the presence of the "record" key matters, not its value. For a record object the URL
    // uses GetSuccessor. Any exception while checking falls through to the plain get_url().
    String record = (String) args.get("record");
    if (record != null) {
      try {
        String handle = dsobject.getHandle().toString();
        if (dsobject.getIsRecord()) {
          String command = "GetSuccessor/";
          return session.getCommandBase(dsobject) + command + handle;
        }
      }
      catch (Exception e) {}
    }

    return get_url();
  }

  /**
   * Encode a String using the application/x-www-form-urlencoded type,
   * after replacing the configured file escape characters with '_'
   * @param s The String to be encoded
   * @return The encoded String
   */
  private String encode(String s, String encoding)
  throws UnsupportedEncodingException
  {
    StringBuffer sbuf = new StringBuffer();
    // len is read before the escape characters are replaced, which is sound because
    // String.replace(char, char) keeps the length unchanged.
    int len = s.length();
    int i = 0;
    int j = 0;
    char c;

    //得到配置文件中的特殊字符表并过滤
    DSConfig config = ConfigManager.getInstance().getDSConfig();
    String filterChars = config.getFileEscapeChars();
    for (int k = 0; k < filterChars.length(); k++) {
      char chr = filterChars.charAt(k);
      s = s.replace(chr, '_');
    }

    // Each pass copies one run of safe characters unchanged, then encodes either a single space as
    // '+' or a whole run of other unsafe characters. j marks the start of the run not yet copied.
    // Example with UTF-8, when '/' is not in the escape list: "a b/é" becomes "a+b%2f%c3%a9".
    while (true) {
      while ((i < len) && isSafe(s.charAt(i))) {
        i++;
      }
      sbuf.append(s.substring(j, i));
      if (i >= len) {
        break;
      }

      // we need to encode
      if (s.charAt(i) == ' ') {
        // generally we don't want spaces encoded to %20
        sbuf.append('+');
        i++;
      } else {
        j = i;
        while (i < len) {
          if ((c = s.charAt(i)) == ' ' || isSafe(c)) {
            break;
          }
          i++;
        }
        String newstr = s.substring(j, i);
        // The unsafe run is converted to bytes in the requested charset, and each byte becomes
        // %xx. Integer.toHexString gives lower-case digits.
        byte[] ba = newstr.getBytes(encoding);
        for (int k = 0; k < ba.length; k++) {
          sbuf.append('%');
          // Pads one-digit values, so byte 0x0a becomes "%0a" rather than "%a".
          if (((int)ba[k] & 0xff) < 0x10) {
            sbuf.append('0');
          }
          sbuf.append(Integer.toHexString((int)ba[k] & 0xff));
        }
      }
      // Moving j up to i makes the next safe-run copy start after the part just encoded, so
      // nothing is emitted twice.
      j = i;
    }

    return (sbuf.toString());
  }

  /**
   * Returns a similarDocuments element holding one object element per duplicate, each with
   * classname and handle attributes. Newline text nodes separate the children.
   */
  private Document getDuplicates(Map args)
      throws DSWebException, DSException {
    Element root = new Element("similarDocuments");
    root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
    addNamespaceDeclarations(root);
    Document doc = new Document(root);
    root.addContent("\n");
    // No properties are requested; only the class name and handle are read from each result.
    DSObjectIterator iter = ((DSDocument) dsobject).getDuplicates(DSSelectSet.
        NO_PROPERTIES);
    // A null iterator leaves the root with no object children instead of failing.
    if (iter != null) {
      while (iter.hasNext()) {
        DSObject o = iter.nextObject();
        Element el = new Element("object");
        el.setAttribute(new Attribute("classname", o.getDSClass().getName()));
        el.setAttribute(new Attribute("handle", o.getHandle().toString()));
        root.addContent(el);
        root.addContent("\n");
      }
    }
    return doc;
  }

  /**
   * Letters, digits and '-', '_', '.', '*' stay as they are. This is the same set
   * java.net.URLEncoder leaves untouched.
   */
  private static boolean isSafe(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
        (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.'
        || c == '*';
  }

  /**
   * Get the relative URL to the icon (in the template_imagedir) for the current mime type
   *
   * @throws DSWebException
   * @throws DSException
   */
  public String icon() throws DSWebException, DSException {
    // Interact documents always get the Interact class icon, whatever their stored content type.
    if (is_interact())
      return config.getClassIconPath("Interact");

    String type = ((DSDocument) dsobject).getContentType();
    return config.getMimeTypeIcon(type);
  }

  /**
   * Get the relative URL to the large icon (in the template_imagedir) for the current mime type
   *
   * @throws DSWebException
   * @throws DSException
   */
  public String large_icon() throws DSWebException, DSException {
    if (is_interact())
      return config.getLargeClassIconPath("Interact");

    String type = ((DSDocument) dsobject).getContentType();
    return config.getLargeMimeTypeIcon(type);
  }

  /**
   * Get the size of this document in bytes
   */
  public long size() throws DSException {
    return ((DSDocument) dsobject).getSize();
  }

  public String document() throws DSException, DSWebException {
    return getFileName();
  }

  /**
   * Never returns null: an unlocked document raises VDFEvaluateException("not_locked"). At most
   * one repository lookup is made per wrapper, because the outcome is cached even when it is
   * "unlocked".
   */
  public VDFObject locked_by() throws DSWebException, DSException {
    if (lockedByIsKnown) {
      if (cachedLockedBy == null)
        throw new VDFEvaluateException("not_locked");
      return cachedLockedBy;
    }
    // if not known, go to the database
    DSLoginPrincipal lockedBy = ( (DSDocument) dsobject).getLockedBy(null);
    // Marked known before the null check, so the unlocked state is cached as well and repeated
    // calls keep throwing without querying again.
    lockedByIsKnown = true;
    if (lockedBy == null)
      throw new VDFEvaluateException("not_locked");
    cachedLockedBy = session.getVDFObject(lockedBy);
    return cachedLockedBy;
  }

  /**
   * Lets a caller that already fetched lock owners in bulk prime the cache. Passing null records
   * "not locked" and leaves cachedLockedBy as it was.
   */
  public void setCachedLockedBy(DSObject userObject)
  throws DSWebException, DSException {
    lockedByIsKnown = true;
    if (userObject == null)
      return;
    else
      cachedLockedBy = session.getVDFObject(userObject);
  }

  /**
   * Turns the not_locked evaluation error and any DSWebException into false. A DSException from
   * the lookup still propagates.
   */
  public boolean is_locked() throws DSException {
    if (lockedByIsKnown)
      return cachedLockedBy != null;
    try {
      VDFObject lockedBy = this.locked_by();
      return lockedBy != null;
    }
    catch (VDFEvaluateException e) {
      return false;
    }
    catch (DSWebException e2) {
      return false;
    }
  }

  /**
   * Does nothing when the user cannot write or the document is already locked. It leaves the lock
   * cache fields untouched.
   */
  public void lock() throws DSException {
	if (dsobject.canWriteLinked() && !((DSDocument)dsobject).isLocked())
      ((DSDocument) dsobject).lock();
  }

  /**
   * The first server mime-type entry whose type equals the document's content type decides the
   * result: true only if it can both make and want HTML. A type that is not listed gives false.
   */
  public boolean is_viewable() throws DSException {
    DSMimeType mimeTypes[] = (DSMimeType[]) dssession.getServerProperty(
        "mimeTypes");
    String mimeType = ((DSDocument)dsobject).getContentType();
    for (int i = 0; i < mimeTypes.length; i++) {
      if (mimeTypes[i].getType().equals(mimeType))
        return mimeTypes[i].canMakeHtml() && mimeTypes[i].wantHtml();
    }
    return false;
  }

  /**
   * The product name comes from the "product" argument; when it is missing, the result is false.
   */
  public boolean mimetype_shows_in (Map args) throws DSException {
    return mimetype_shows_in ((String) args.get("product"));
  }

  /**
   * Keeps scanning after a type match whose product differs, so any matching entry can return
   * true. The product comparison is exact and case-sensitive on the whole getProduct() string.
   */
  private boolean mimetype_shows_in (String officeProduct) throws DSException {
    if (officeProduct == null)
      return false;

    DSMimeType mimeTypes[] =  (DSMimeType[]) dssession.getServerProperty("mimeTypes");
    String mimeType = ((DSDocument)dsobject).getContentType();
    for (int i = 0; i < mimeTypes.length; i++) {
      if (mimeTypes[i].getType().equals(mimeType)) {
        String products = mimeTypes[i].getProduct();
        if (products.equals(officeProduct))
          return true;
      }
    }
    return false;
  }

  public boolean is_convertable(Map args) throws DSException {
    String targetType = (String) args.get("target");
    return is_convertable(targetType);
  }

  /**
   * "html" and "thumb" are shorthands, matched without regard to case, for "text/html" and
   * "docushare/thumbnail". Any other value is passed through as a target mime type. Every
   * exception is printed to standard output and yields false.
   */
  public boolean is_convertable(String targetType)
      throws DSException {
    try {
      if (targetType == null)
        return false;
      if (targetType.equalsIgnoreCase("html"))
        targetType = "text/html";
      else if (targetType.equalsIgnoreCase("thumb"))
        targetType = "docushare/thumbnail";
      return dssession.canConvert( ( (DSDocument) dsobject).getContentType(),
                                  targetType);
    }
    catch (Exception e) {
      System.out.println("Document.is_convertable error message: " +
                         e.getMessage() +
                         "; in class: " + e.getClass().getName());
      return false;
    }
  }

  /**
   * Any failure reading the flag is treated as "not interact".
   */
  public boolean is_interact() throws DSException {
    try {
      return ( (DSDocument) dsobject).getIsInteract();
    }
    catch (Exception e) {
      return false;
    }
  }

  public boolean is_reducible() {
    return true;
  }

  //将version临时变成属性使用，消除两次重复读取
  DSVersion version = null;

  /**
   * Shares the version field with preferred_version, so whichever runs first does the fetch. Fetch
   * errors are swallowed, and the method then reports false.
   */
  public boolean is_readable_preferred_version() {
    try {
      if(version == null)
        version = ((DSDocument) dsobject).getPreferredVersion(null);
    }
    catch (Exception e) {}
    if (version != null) return true;
    else return false;
  }

  /**
   * Throws "no_version" instead of returning null. The wrapped version inherits this wrapper's
   * external-server flag, so its URLs take the same dsarchive form.
   */
  public VDFObject preferred_version() throws DSWebException, DSException {
    if(version == null)
      version = ((DSDocument) dsobject).getPreferredVersion(null);
    if (version == null)
      throw new VDFEvaluateException ("no_version");

    VDFObject vdfobject = session.getVDFObject(version);
    if (isFromExternalServer())
      vdfobject.setFromExternalServer(true);
    return vdfobject;
  }

  /**
   * Fetches only the title. A DSException with code 3 yields an empty title; other DSException
   * codes are rethrown.
   */
  public String preferred_version_title() throws DSWebException, DSException {
    try {
      DSVersion version = ( (DSDocument) dsobject).getPreferredVersion(new DSSelectSet(new String[] { "title" }));
      if (version == null)
        throw new VDFEvaluateException("no_published_version");
      return version.getTitle();
    }
    catch (DSException e) {
      if (e.errorCode == 3) {
        return "";
      }
      else
        throw e;
    }
  }

  /**
   * Fetches again on every call and neither reads nor fills the cached version field.
   */
  public VDFObject published_version() throws DSWebException, DSException {
    DSVersion version = ( (DSDocument) dsobject).getPreferredVersion(null);
    if (version == null)
      throw new VDFEvaluateException ("no_published_version");
    return session.getVDFObject(version);
  }

  /**
   * An empty select set is enough because only the existence of a preferred version is tested.
   */
  public boolean has_published_version() throws DSException {
    DSVersion version = ((DSDocument) dsobject).getPreferredVersion(new DSSelectSet());
    return version != null;
  }

  public VDFArrayList versions()
  throws DSWebException, DSException {
    return versions(new HashMap());
  }

  /**
   * Loads every version with its rendition, owner, parent and preferred/draft link counts in one
   * refetch of this document, then sorts by create_date. Draft documents follow draftVersion
   * links; others follow version links. A "select_set" argument names a property file whose names
   * replace the fallback list.
   */
  public VDFArrayList versions(Map args)
      throws DSWebException, DSException {
    if (versionList != null)
      return versionList;

    String linkTypeNeeded = "";
    if((((DSDocument)dsobject).isDraft()))  linkTypeNeeded  =   "draftVersion" ;
    else  linkTypeNeeded  = "version";

    String fallbackSelectProperties[] = new String[] { "title", "isInteract", "username", "first_name", "last_name", "rendition_type", "size", "create_date", "version_number", "revision_comments", "autoMovePreferredVersion"};

    String
	useTheseProperties[] = null;
    if (args.get("select_set") != null) {
      String selectSetFileName = (String) args.get("select_set");
      useTheseProperties = PropertyFileFactory.getInstance().getPropNames(
          selectSetFileName);
    }
    else {
      useTheseProperties = fallbackSelectProperties;
    }

    // Get properties of document parent
    DSSelectSet docPropsForVersionParent = new DSSelectSet(useTheseProperties);
    DSCompoundSelectSet docCSS = new DSCompoundSelectSet(
        docPropsForVersionParent, false, false, false,
        null, null);

    // Get properties of version owner
    DSCompoundSelectSet userCSS = new DSCompoundSelectSet(
        new DSSelectSet(useTheseProperties), false, false, false,
        null, null);

    // Get properties of the rendition
    DSCompoundSelectSet renditionCSS =
        new DSCompoundSelectSet(new DSSelectSet(useTheseProperties), false, false, false, null, null);

    // Get the parent of the version
    DSSelectLinkInfo versionsParentInfo =
        new DSSelectLinkInfo(new String[] {"version","draftVersion"}, false, docCSS);

    // Get the rendition of the version
    DSSelectLinkInfo versionsRenditionInfo = new DSSelectLinkInfo(
        new String[] {
        "preferredRendition", "rendition"}, 1, renditionCSS);

    // Get the owner of the version
    DSSelectLinkInfo versionsOwnerInfo =
        new DSSelectLinkInfo(
        new String[] {"owner"}, 1, userCSS);

    // Check whether this version is the preferred version of its parent
    DSSelectLinkCountInfo preferredSourceLinkCount =
        new DSSelectLinkCountInfo("preferredVersion", true, false);
    // Counts incoming draftVersion links, letting each listed version tell whether it is a draft.
    DSSelectLinkCountInfo draftSourceLinkCount =
        new DSSelectLinkCountInfo("draftVersion", true, false);

    DSCompoundSelectSet versionCSS = new DSCompoundSelectSet(
        useTheseProperties, true, true, false,
        new DSSelectLinkInfo[] {versionsRenditionInfo, versionsOwnerInfo, versionsParentInfo},
        new DSSelectLinkCountInfo[] {preferredSourceLinkCount, draftSourceLinkCount});

    // Same shape as versionCSS, but applied through the preferredVersion link, so the preferred
    // version is loaded with the same data even if it is not reached by linkTypeNeeded.
    DSCompoundSelectSet preferredVersionCSS = new DSCompoundSelectSet(
              useTheseProperties, true, true, false,
              new DSSelectLinkInfo[] {versionsRenditionInfo, versionsOwnerInfo, versionsParentInfo},
              new DSSelectLinkCountInfo[] {preferredSourceLinkCount, draftSourceLinkCount});

    DSSelectLinkInfo linkInfoPreferredInfo =
          new DSSelectLinkInfo(new String[] {"preferredVersion"}, 1, preferredVersionCSS);
    //get non-preferred version
    DSSelectLinkInfo linkDestInfo =
        new DSSelectLinkInfo(new String[] {linkTypeNeeded}, 1, versionCSS);

    // Get the various versions for this document
    DSCompoundSelectSet css = new DSCompoundSelectSet(
        useTheseProperties, false, false, false,
       new DSSelectLinkInfo[] {linkDestInfo, linkInfoPreferredInfo}, null);

    // refetch document to get above links
    dsobject = (DSDocument) dssession.getObject(dsobject.getHandle(), css);

    // Iterates over the versions loaded by the refetch above, which must run first for the linked
    // data to be present.
    DSObjectIterator iterator = ((DSDocument) dsobject).getVersions(null);

    // Use create_date property to sort
    versionList = createList(iterator,
        new VDFObjectImpl.PropComparator("create_date", 1));
    // The list is cached in versionList and is not rebuilt on later calls.
    return versionList;
  }

  public int num_versions() throws DSException {
    return ((DSDocument) dsobject).getVersionCount();
  }

  public boolean has_size() {
    return true;
  }

  /**
   * Code 3 becomes a DSWebInfoException("not_found_file") carrying the handle. Any other
   * DSException yields "", so callers receive an empty name rather than an error.
   */
  private String getFileName()
      throws DSException, DSWebException {
    try {
      return ( (DSDocument) dsobject).getOriginalFileName();
    }
    catch (DSException e) {
      if (e.getErrorCode() == 3)
        throw new DSWebInfoException("not_found_file", dsobject.getHandle().toString());
      return "";
    }
  }

  /**
   * Null and failed reads both become "", so templates always get a string.
   */
  public String abstract_string()  throws DSException {
    try {
      String str = ((DSDocument) dsobject).getAbstract();
      if (str == null)
        return "";
      else
        return str;
    }
    catch (DSException e) {
      return "";
    }
  }

  /**
   * Collects every routing job for this document's handle in the session locale and renders them
   * with the two-argument overload.
   */
  public String routing_info(Map args) throws DSException {
	  Locale locale = session.getLocale();
	  DSRouting routingSlipProcessor = new DSRouting();
	  if(routingSlipProcessor == null) return (String) args.get("if_none");
      try{
    	  ArrayList allWFInfoForDocument = routingSlipProcessor.getWorkFlowAllJobsForDocument(dsobject.getHandle().toString(),locale);	  
    	  String htmlstr = routing_info(args, allWFInfoForDocument);
    	  return htmlstr;
      }catch (RemoteException r){
    	  // Remote failures from the routing service are wrapped as code NETWORK_COMMUNICATION_PROBLEM so that callers only
    	  // have to handle DSException.
    	  throw new DSException (DSException.NETWORK_COMMUNICATION_PROBLEM, r);
      }
  }

  /**
   * Builds an HTML table of the routing jobs of this document.
   */
  public String routing_info(Map args, ArrayList allWFInfoForDocument) throws DSException {
	Locale locale = session.getLocale();
    StringBuffer buf = new StringBuffer();
    // With no jobs, the caller-supplied "if_none" text is returned instead of a table, or null if
    // that key is absent.
    if (allWFInfoForDocument.size() == 0) {
      return (String) args.get("if_none");
    }
    String base = (ConfigManager.getInstance().getDSConfig().getUrlAmberBase());
    
    // The header has five columns: a 16-pixel spacer, then labels taken from the description,
    // owner, status and date arguments.
    buf.append("<table class='colltable_props' cellspacing='0'>\n");
    buf.append("<tr>");
    buf.append("<th class='nospace'><img src='");
    buf.append(base);
    buf.append("images/spacer.gif' border='0' width='16' height='16' alt='' /></th>\n");
    buf.append("<th class='name'>");
    buf.append((String)args.get("description"));
    buf.append("</th>\n");
    buf.append("<th>");
    buf.append((String)args.get("owner"));
    buf.append("</th>\n");
    buf.append("<th>");
    buf.append((String)args.get("status"));
    buf.append("</th>\n");
    buf.append("<th>");
    buf.append((String)args.get("date"));
    buf.append("</th>\n");
    buf.append("</tr>\n");
    
    //routing_route
    DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
    String route = dsconfig.getMessage("routing_route", locale);
    // Attributes for session.img; alt and title use the localized routing_route message, shown at
    // 20 by 20 pixels.
    Map imgMap = new HashMap();
    imgMap.put("border", "0");
    imgMap.put("alt", route);
    imgMap.put("title", route);
    imgMap.put("width", "20");
    imgMap.put("height", "20");
    imgMap.put("src", "images/action_routing.gif");

    // creation date uses the "date_short_2" format, or the locale's short date format
    DateFormat dateFormat = null ;
    String format = session.getDateTimeStringFormat("date_short_2");
    // When the configured date_short_2 pattern is missing, empty or still starts with "date", the
    // locale's short date format is used. Otherwise the pattern goes to SimpleDateFormat.
    if (format == null || format.startsWith("date") || format.length() == 0) {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    }
    if (dateFormat == null)
        dateFormat = new SimpleDateFormat(format, locale);

    // Separator rows go between data rows only, so three jobs give two rule rows.
    boolean isFirst = true;
    Iterator it = allWFInfoForDocument.iterator();
    while (it.hasNext()) {
      // Each job is a HashMap read by key: subject, routingStatus, creationDate, ownerName,
      // reportUrlStr and the optional overDue.
      HashMap infoMap = (HashMap) it.next();
      String subject = (String) infoMap.get("subject");
      String routingStatus = (String) infoMap.get("routingStatus");
      Date creationDate = (Date) infoMap.get("creationDate");

      String dateStr = dateFormat.format(creationDate);

      String ownerName = (String) infoMap.get("ownerName");       
      String reportUrlStr = (String) infoMap.get("reportUrlStr");
      
    if (isFirst) isFirst = false; else
      buf.append("<tr><td class='list-rule' colspan='5'><SPACER height='1px' type='block' /></td></tr>\n");
     // row
     buf.append("<tr>");
      // cell -- repeat
     buf.append("<td class='nospace'>");
      // Both the icon cell and the subject cell open the job report through openTaskWindow(base,
      // escaped report URL).
      buf.append("<a href=\"");
     buf.append("javascript:openTaskWindow('");
     buf.append(base);
      
     // html processing
      buf.append("','");
      buf.append(AmberUtility.escapeValue(reportUrlStr));
      buf.append("');\"");
      buf.append(" class='VariableWidth9URL'>");
      // If session.img throws, a plain img tag pointing at the same routing icon is written
      // instead.
      try {
        buf.append(session.img(imgMap));
      } catch (Exception e) {
        buf.append("<img src='");
        buf.append(base);
        buf.append("images/action_routing.gif"); 
        buf.append("' alt='Route' border='0'>");
      }

      buf.append("</a>");
      buf.append("</td>\n");   

      // cell -- value
      buf.append("<td class='name'>");
      buf.append("<a href=\"");
      buf.append("javascript:openTaskWindow('");
      buf.append(base);
      
      // html processing
      buf.append("','");
      buf.append(AmberUtility.escapeValue(reportUrlStr));
      buf.append("');\"");
      buf.append(" class='taskWindowReport'>");

      // The subject is escaped first; an empty result is shown as "-" so the link still has
      // visible text.
      subject = AmberUtility.xss_safe_value(subject);
	  subject = subject.length() == 0 ? "-" : subject ;
      buf.append(subject);
      buf.append("</a>");
     String overDue = (String) infoMap.get("overDue");
     // The overdue note appears in parentheses after the subject only when the job map has an
     // overDue entry.
     if (overDue != null ) {
	     buf.append("<span class='overdueRoutingSlip'>&#160;("); 
	     buf.append(AmberUtility.xss_safe_value(overDue));
	     buf.append(")</span>");
     }
      buf.append("</td>\n");
      
      // cell -- value
      buf.append("<td>");
      buf.append("<span style='white-space:nowrap'>&#160;");
      // A non-null owner name is escaped before output.
      buf.append(ownerName == null ? ownerName : AmberUtility.xss_safe_value(ownerName));
      buf.append("&#160;</span>");
      buf.append("</td>\n");
      
      // cell -- value
      buf.append("<td>");
      buf.append(routingStatus == null ? routingStatus : AmberUtility.xss_safe_value(routingStatus));
      buf.append("</td>\n");
      
      // cell -- value
      buf.append("<td class='graytext'>");
      buf.append("<span style='white-space:nowrap'>&#160;");
      buf.append(dateStr);
      buf.append("&#160;</span>");
      buf.append("</td>\n");
      
      buf.append("</tr>\n");
    }
    
    buf.append("</table>\n");

    return buf.toString();
  }

  /**
   * Lets a caller that already knows the draft state prime the cache so isDraft skips its
   * repository query.
   */
  public void addCachedIsDraft(boolean isDraft)
      throws DSException {
    cachedIsDraft = isDraft;
    isSet_CachedIsDraft = true;
  }
  /**
   * On a cache miss, counts incoming draftContainment links: any count above zero means draft. The
   * result is cached. versions() asks the DSDocument directly and does not use this cache.
   */
  public boolean isDraft() throws DSException {
      if (isSet_CachedIsDraft) {
          return cachedIsDraft;
  }
  boolean isDraft = dsobject.getSourceCount(
       "draftContainment", false) > 0;
  addCachedIsDraft(isDraft);
  return isDraft;
}

/**
 * Delegates to the VDFVersion wrapper of the preferred version, fetched with only its title
 * selected.
 */
public String get_content()  throws DSException, DSWebException {
	DSVersion thisVer = ((DSDocument) dsobject).getPreferredVersion(new DSSelectSet("title"));
	VDFVersion thisVDFVer = (VDFVersion)session.getVDFObject(thisVer);
	return thisVDFVer.get_content();
  }

// the xml_xslt format needs a specific select set
public String get_content_from_xml_xslt()  throws DSException, DSWebException {
	// Uses the same title-only select set and delegation as get_content.
	DSVersion thisVer = ((DSDocument) dsobject).getPreferredVersion(new DSSelectSet("title"));
	VDFVersion thisVDFVer = (VDFVersion)session.getVDFObject(thisVer);
	return thisVDFVer.get_content();
	 
}

public boolean isAutoMovePreferredVersion()  throws DSException, DSWebException {
	boolean auto= ((DSDocument) dsobject).getAutoMovePreferredVersion();
    return auto;
  }

   public boolean allow_versions()  throws DSException, DSWebException {
    return ((DSDocument)dsobject).getCanAddVersions();
  }
   
   private String getLeftPartUrl() throws DSException {		  
	   if(vdfConfig==null) vdfConfig = new VDFConfigImpl(session);
		  		   
	   String protocol = vdfConfig.http_protocol();
	   String host_name = vdfConfig.host_name();
	   int port = vdfConfig.http_port();
		  
	   String server = session.getHttpRequest().getServerName();
	   String requestURI = session.getHttpRequest().getRequestURI();
	   String domain = session.getHttpRequest().getRequestURL().toString();
	   String tString = domain.substring(0,domain.indexOf(requestURI));
		  
	   if(tString ==null || tString.isEmpty())
		   tString = protocol + "://" + (server==null||server.isEmpty()?host_name:server) + ":" + String.valueOf(port);
	   return tString;	 
	}   
  
	/**
	 * Result is origin + WebDAV base + handle + "/" + URI-encoded file name. origin is computed
	 * once per wrapper. DSException and DSWebException are rewrapped with their message and cause.
	 */
	private String getUri() throws DSWebOfficeException {
		String handle = dsobject.getHandle().toString();
	  	if(vdfConfig==null) vdfConfig = new VDFConfigImpl(session);
	  				  	
	  	try {	
	  		if(origin == null) origin = getLeftPartUrl();
		  				  		
	  		String filename = session.getWebRequest().uri_encode(getFileName());
	  		String urlStr =  origin + vdfConfig.getUrlWebdavBase() + handle + "/" + filename;
	  		return urlStr;
		 } catch (DSException e) {
			 throw new DSWebOfficeException(e.getMessage(),e.getCause());
		  } catch (DSWebException e) {
			  throw new DSWebOfficeException(e.getMessage(),e.getCause());
		  }
	}
	
	  /**
	   * Returns "" unless the lower-cased user agent contains "win", the login user has not opted
	   * out, and title integration is enabled. The view prefix comes from the first product match,
	   * checked in the order word, excel, powerpoint; without a match the result stays "".
	   */
	  public String title_url_show_in_office() throws DSWebOfficeException {
		  String url = "";
		  try {			  		   
		   if(vdfConfig==null) vdfConfig = new VDFConfigImpl(session);
		   
		   if (userAgent == null) userAgent = session.getUserAgent().toLowerCase();
		   if ((userAgent.indexOf("win")) < 0) return url;
		   if(loginUser==null) loginUser = session.loginUser();
		    if(loginUser.opt_out_office_integration() || !vdfConfig.enable_title_office_integration()) return url;
		    String prefix = "";
		  			      
		  			  if(mimetype_shows_in("word")) {
		  			   prefix = vdfConfig.webdav_prefix_view_ms_word();
		  	   } else if(mimetype_shows_in("excel")) {
		  			   prefix = vdfConfig.webdav_prefix_view_ms_excel();
		  			  }
		  			  else if(mimetype_shows_in("powerpoint")) {
		  			   prefix = vdfConfig.webdav_prefix_view_ms_powerpoint();
		  	          }
		  			   if(!prefix.isEmpty())
		  	   url = prefix + getUri();
		  			    return url;
		 }catch (DSException e) {
		  			     throw new DSWebOfficeException(e);
	  	 } catch (DSWebException e) {
			   throw new DSWebOfficeException(e);
	 		}
	  }

/**
 * Every gating check is handed to session.enableOfficeIntegration as one comma-separated features
 * string. The edit prefixes are chosen in the same word, excel, powerpoint order as the title
 * link, and each non-empty URL is also printed to standard output.
 */
public String checkout_url_show_in_office() throws DSWebOfficeException {
	 String url = ""; 
	 try {  
		 
		 StringBuffer officeFeatures = new StringBuffer();
		 officeFeatures.append("windows_only").append(",");
		 officeFeatures.append("not_fx_market").append(",");
		 officeFeatures.append("not_opt_out").append(",");
		 officeFeatures.append("checkout_enabled").append(",");		
		 officeFeatures.append("valid_auth_type");
		 Map<String, String> map = new HashMap<String, String>();
		 map.put("features", officeFeatures.toString());
		 if(!session.enableOfficeIntegration(map)) return url;
		  
	     String prefix = "";
	     if(vdfConfig==null) vdfConfig = new VDFConfigImpl(session);
	     if(mimetype_shows_in("word")) {
	      prefix = vdfConfig.webdav_prefix_edit_ms_word();
	  } else if(mimetype_shows_in("excel")) {
	      prefix = vdfConfig.webdav_prefix_edit_ms_excel();
		 }
	     else if(mimetype_shows_in("powerpoint")) {
	      prefix = vdfConfig.webdav_prefix_edit_ms_powerpoint();
		 }	
	     if(!prefix.isEmpty()) {
	  	 url = prefix + getUri();
	     System.out.println("checkout webdav url="+url);
	 }
	      return url;
	  }catch (DSException e) {
	   throw new DSWebOfficeException(e);
	  } catch (DSWebException e) {
	   throw new DSWebOfficeException(e);
	  }
	 }
  
}
