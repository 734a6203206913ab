package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.beltelio.docushare.webdav.amber.HttpXmlEncoder;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.Encoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Provides common functionality for all HttpXmlResources.
 *
 * The HttpXml methods always return DOM Elements that are created from the
 * Document passed to the <code>.get</code> method.
 */
public abstract class AbstractHttpXmlResource implements WebdavResource, HttpXmlResource {

  protected SimpleDateFormat isoDateFormatter;
  protected SimpleDateFormat dateFormatter;

  /**
   * Contructs an AbstractHttpXmlResource using the specified <i>webdavResource</i>
   * to delegate method calls.
   * @param webdavResource The WebdavResource to delegate method calls to.
   */
  public AbstractHttpXmlResource(WebdavResource webdavResource) {
    // Both formatters are pinned to GMT below, so the literal 'Z' in the ISO pattern is accurate.
    isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    // Locale.US keeps the day and month names in English whatever the server locale is.
    dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
                                         Locale.US);
    isoDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    this.webdavResource = webdavResource;
    setEncoder(new HttpXmlEncoder());
  }

  /**
   * Allows the caller to restrict which property names are returned by
   * <code>makePropNames</code>.
   *
   * @param webdavResource The WebdavResource to delegate method calls to.
   * @param doLocalPropnamesOnly true if only local (HttpXml) properties should be
   * returned; false if both local (HttpXml) and object properites are to be
   * returned.
   * @param excludeObjectPropnames true if only local (HttpXml) names to be returned;
   * false if both local (HttpXml) and object prop names are to be returned.
   */
  public AbstractHttpXmlResource(WebdavResource webdavResource, boolean doLocalPropnamesOnly, boolean excludeObjectPropnames) {
    // The date formatters and the encoder are set up as in the one-argument constructor.
    this(webdavResource);
    this.doLocalPropnamesOnly = doLocalPropnamesOnly;
    this.excludeObjectPropnames = excludeObjectPropnames;
  }

  @Override
  public abstract String getUrl();

  /**
     * Called by <code>get</code> to create the <code>acl</code> <elem>.
     * @param domDoc the XML <code>Document</code> in which the elements are created.
   * @return the DOM <code>acl</code> Element.
   */
  private Element createAcl(Document domDoc) throws DSAuthorizationException,
      DSException {
    // the <acl ...> element carries the handle of the DSObject.
    DSObject dsObject = webdavResource.getInnerObject();
    // <acl ...>
    Element aclElement = (Element) domDoc.createElement("acl");
    aclElement.setAttribute(
        "handle",
        dsObject.getHandle().toString());

    // aces ...
    DSAclEntry[] aces = dsObject.getAclEntries();
    // global working variables
    Element aceElement = null;
    Element principalElement = null;
    Element grantElement = null;
    DSObject principal = null;
    // An object with no ACL entries yields an empty acl element.
    for (int i = 0; i < aces.length; i++) {
      aceElement = (Element) domDoc.createElement("ace");
      aclElement.appendChild(aceElement);
      principalElement = (Element) domDoc.createElement("principal");
      aceElement.appendChild(principalElement);
      // Each principal is looked up through the object's session so it can be written as a DS
      // reference.
      principal = dsObject.getSession().getObject(aces[i].principal);
      principalElement.appendChild(createDSRef(principal, domDoc));
      // grant
      grantElement = domDoc.createElement("grant");
      aceElement.appendChild(grantElement);
      // Clients at 6.2 or later get fine-grained permission names; older clients get the four role
      // names below.
      if (webdavResource.getClientVersion() >= 6.2F) {
        if (aces[i].hasManagePermission())
          grantElement.appendChild(domDoc.createElement("manage"));
        if (aces[i].hasReadHistoryPermission())
          grantElement.appendChild(domDoc.createElement("readhistory"));
        if (aces[i].hasReadLinkedPermission())
          grantElement.appendChild(domDoc.createElement("readlinked"));
        if (aces[i].hasReadObjectPermission())
          grantElement.appendChild(domDoc.createElement("readobject"));
        if (aces[i].hasSearchPermission())
          grantElement.appendChild(domDoc.createElement("search"));
        if (aces[i].hasWriteLinkedPermission())
          grantElement.appendChild(domDoc.createElement("writelinked"));
        if (aces[i].hasWriteObjectPermission())
          grantElement.appendChild(domDoc.createElement("writeobject"));
      } else { //pre 6.2
        if (aces[i].hasManagePermission())
          grantElement.appendChild(domDoc.createElement("managers"));
        if (aces[i].hasWriteObjectPermission())
          grantElement.appendChild(domDoc.createElement("writers"));
        if (aces[i].hasReadObjectPermission())
          grantElement.appendChild(domDoc.createElement("readers"));
        if (aces[i].hasSearchPermission())
          grantElement.appendChild(domDoc.createElement("searchers"));
      }
    }

    return aclElement;
  }

  protected Element createDSRef(DSObject obj, Document doc) throws DSException {
    return HttpXmlUtil.createDSRef(obj, doc);

  }

  @Override
  public final ObjectResourceIterator destinations() throws DSException {
    ObjectResourceIterator it = webdavResource.destinations();
    if (it != null)
      it.setResourceManager(manager);
    return it;
  }

  protected final String encode(String name, String value) {
    return encoder.encode(name, value);
  }

  @Override
  public Element get(String name, Document doc) throws DSException {
    Element element = null;

    // Only acl is built here; every other property goes to the wrapped resource.
    if ("acl".equals(name)) {
      element = createAcl(doc);
      return element;
    } else
      return webdavResource.get(name, doc);
  }

  public String getBaseUrl() {

    return baseUrl;
  }

  @Override
  public final Encoder getEncoder() {
    return encoder;
  }

  @Override
  public Set makePropNames(boolean excludeInstanceProperties) {

    Set propNameSet = null;
    // When only local names are wanted the wrapped resource is not asked, and the set starts
    // empty.
    if (!doLocalPropnamesOnly)
      propNameSet = webdavResource.makePropNames(excludeInstanceProperties);

    if (propNameSet == null) {
      propNameSet = new HashSet();
    }

    // With excludeObjectPropnames set, acl and entityowner are left out.
    if (excludeObjectPropnames)
      return propNameSet;
    else {
      propNameSet.add("acl");
      propNameSet.add("entityowner");
      return propNameSet;
    }
  }

  void setBaseUrl(String newBaseUrl) {

    baseUrl = newBaseUrl;

  }

  @Override
  public final void setEncoder(Encoder encoder) {
    // A null encoder is rejected before the wrapped resource is changed, so both keep the same
    // encoder.
    if (encoder == null)
      throw new NullPointerException();
    // The wrapped resource is given the same encoder so both encode values alike.
    webdavResource.setEncoder(encoder);

    this.encoder = encoder;
  }

  // Wraps the encoded value in a CDATA section, or in a text node when it holds "]]>"
  public final Text createEncodedElement(Document doc, String name, String value) {
    // The value is encoded for the named property before it is placed in the CDATA section. A
    // CDATA section cannot hold its own terminator, so such a value becomes escaped text.
    String encoded = encode(name, value);
    if (encoded != null && encoded.indexOf("]]>") >= 0)
      return doc.createTextNode(encoded);
    return doc.createCDATASection(encoded);
  }

  public boolean useBulkData(String name) {
    boolean bUseBulkData = false;

    // Properties that are costly per object are read from shared bulk data; unknown names return
    // false.
    if (name.equals("memberlength"))
      bUseBulkData = true;
    else if (name.equals("entityowner"))
      bUseBulkData = true;
    else if (name.equals("parents"))
      bUseBulkData = true;
    else if (name.equals("children"))
      bUseBulkData = true;
    else if (name.equals("modified_by"))
      bUseBulkData = true;
    else if (name.equals("private"))
      bUseBulkData = false;
    else if (name.equals("acl"))
      bUseBulkData =
          false;

    return bUseBulkData;
  }

  protected WebdavResource webdavResource;
  protected String baseUrl;
  protected ResourceManager manager;
  private Encoder encoder;
  private boolean doLocalPropnamesOnly = false;
  private boolean excludeObjectPropnames = false;
}
