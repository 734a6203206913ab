/*
 * Wraps a repository wiki page for the REST-style object layer: it finds its parent wiki once and
 * caches it, and sends most prefix, link and existence questions to that wiki. get() chooses its
 * answer from the resource string. Query forms return the description, either rendered through
 * WikiUtils.wikify or raw. "/attach/..." paths go to the matching attachment document. "/links",
 * "/attachments" and "/backlinks" return link lists, and the first two are pulled by XPath from
 * this page's own rendered XHTML. post() renames a page in several writes: it creates the new
 * page, replaces the old page's content, moves the attachments and returns a combined result.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

/**
 * VDFWikiPageImpl is a concrete implementation of VDFWikiPage,
 * which gives access to DSWikiPage
 */
public class VDFWikiPageImpl extends VDFRestfulObjectImpl
        implements VDFWikiPage, Restful, WikiPageTester {
    /**
     * Class markers matched inside anchor class attributes with XPath contains(). An anchor counts
     * as a page link only if it carries the link marker and neither of the other two.
     */
    private static final String WIKI_LINK_CLASS = "wiki-link";
    private static final String WIKI_ATTACHMENT_CLASS = "wiki-attachment";
    private static final String WIKI_CREATE_LINK_CLASS = "wiki-create-link";
    /**
     * Namespace bound to the "xhtml" prefix in the link and attachment queries; anchors outside it
     * are not matched.
     */
    private static final String XHTML_NS = "http://www.w3.org/1999/xhtml";

    /**
     * Parent wiki, filled by setWiki or by the first successful wiki() lookup, and read by most
     * delegating methods.
     */
    VDFWiki wiki;

    /**
     * Constructor
     * @param dsobject the wiki page to be wrapped
     * @param session the VDF session
     * @throws DSWebException  error during construction of the Object
     */
    public VDFWikiPageImpl(DSWikiPage dsobject, VDFSession session)
            throws DSWebException {
        super(dsobject, session);
    }

    /**
     * Accepts the first wiki, and repeating the same object is allowed. Passing a different wiki
     * once one is set throws, so the cached parent cannot change under other callers.
     */
    void setWiki(VDFWiki wiki) {
        if (this.wiki == null || this.wiki == wiki) {
            this.wiki = wiki;
        } else {
            throw new RuntimeException("VDFWiki.wiki: cannot call setWiki to " +
                    wiki + " when it is already set to " + this.wiki);
        }
    }

    /**
     * Resolves the parent lazily and caches it. On a repository or web error it logs and returns
     * null without caching, so a later call tries again. If the page reports no wiki, the field
     * stays null and null is returned.
     */
    public VDFWiki wiki() {
        if (wiki == null) {
            DSWiki dsWiki = null;
            try {
                // Uses the fixed five-property select set built by getDSSelectSet.
                dsWiki = ((DSWikiPage)dsObject()).getWiki(
                    getDSSelectSet((Map) null));
                if (dsWiki != null) {
                    wiki = (VDFWiki) getSession().getVDFObject(dsWiki);
                }
            } catch (DSWebException ex) {
                mLogger.error("VDFWikiPageImpl.wiki: got an exception reading my parent.  Bug with implementation of searcher access.", ex);
                return null;
            } catch (DSException dsfe) {
                mLogger.error("VDFWikiPageImpl.wiki: got an exception reading my parent.  Bug with implementation of searcher access.", dsfe);
                return null;
            }
        }
        return wiki;
    }

    /**
     * Finds a wiki space from a handle string, cut down to its handle part first, so "abc/home" is
     * looked up as "abc". Returns null when the handle has no class, the class is unknown, the
     * class is not cloned from "Wiki", or any repository call throws. Only after those checks pass
     * is the object fetched.
     */
    public VDFWiki wikiSpace(String wikiSpaceName) {
        
        try {
            String classname = getDSObjectClassName(wikiSpaceName);
            if (classname == null) {
                return null;
            }
            DSSession dssession = session.getDSSession();
            DSClass dsClass = dssession.getDSClass(classname);
            if (dsClass == null) {
                return null;
            }
            // This class check keeps the cast to VDFWiki below from failing for objects that are
            // not wikis.
            if (!dsClass.isClonedFrom(dssession.getDSClass("Wiki"))) {
                return null;
            }
        } catch (DSException e) {
        	 return null;
        }
        

        DSHandle handle = new DSHandle(canonicalizeHandleString(wikiSpaceName));
        try {
            return (VDFWiki) getSession().getVDFObject(handle, getDSSelectSet((Map) null));
        } catch (DSWebException ex) {
            mLogger.error("VDFWikiPageImpl.wiki: got an exception reading my parent.  Bug with implementation of searcher access.", ex);
            return null;
        } catch (DSException dsfe) {
            mLogger.error("VDFWikiPageImpl.wiki: got an exception reading my parent.  Bug with implementation of searcher access.", dsfe);
            return null;
        }
    }

    /**
     * Builds the view URL as the parent's view prefix, "/" and the title passed through
     * removePoisonChars. For example, prefix "/view/W" and title "Home" with nothing removed give
     * "/view/W/Home". A remote handle returns the remote URL at once. If the prefix cannot be read
     * or is null, a fixed message path is returned instead of a URL.
     */
    public String get_url() throws DSException {
        if (handleIsRemote()) {
            return make_remote_url();
        }

        String title = getTitle();
        String parentViewUrl = null;
        try {
            parentViewUrl = getViewPrefix();
        } catch (Exception e) {}
        if (parentViewUrl == null) {
            return "GeneralMessage/authorization/WikiPageParentAuthorizationError";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(getViewPrefix());
        sb.append("/");
        sb.append(removePoisonChars(title));

        return (sb.toString());
    }
    //Note virtual functions coming from WikiPageTester
    public String getViewPrefix(String wikiSpaceName) {
        return ((WikiPageTester) wikiSpace(wikiSpaceName)).getViewPrefix();
    }
    
    public String getViewPrefix() {
        return ((WikiPageTester) wiki()).getViewPrefix();
    }

    public String getWikiViewLink(String wikiName) {
        return ((WikiPageTester) wiki()).getWikiViewLink(wikiName);
    }
    
    /**
     * Attachment prefix is the wiki's attach prefix, "/" and this page's title. If the title
     * cannot be read, the fixed "/unreadable" is returned so callers still receive a string.
     */
    public String getAttachPrefix() {
        try{
            return ((WikiPageTester) wiki()).getAttachPrefix() + "/" + getTitle();
        } catch (DSException e) {
            mLogger.error("VDFWikiPageImpl.getAttachPrefix: got an exception reading my title.  This can't happen.", e);
            return "/unreadable";
        }
    }

    public String getCreatePrefix() {
        return ((WikiPageTester) wiki()).getCreatePrefix();
    }
    
    public String getDsObjectViewPrefix() {
        return ((WikiPageTester) wiki()).getDsObjectViewPrefix();
    }
    
    public String getDsObjectGetPrefix() {
        return ((WikiPageTester) wiki()).getDsObjectGetPrefix();
    }

    /**
     * get the type class name
     */
    protected String getParentLinkType() {
        return "wikiPage";
    }

    /**
     * Returns whether this object has a size
     */
    public boolean has_size() {
        return false;
    }

    /**
     * Get the size of the object
     * @throws DSException  error in getting supported status
     */
    public long size() throws DSException {
        return 0;
    }

    /**
     * Raw description text. A description the caller may not read becomes "" so rendering gives an
     * empty page; other repository errors still propagate.
     */
    private String get_description_raw() throws DSException {
        String description = "";
        try {
            description = (String) dsobject.get("description");
        } catch (DSAuthorizationException e) {
            // unreadable description is treated as empty
        }
        return description;
    }

    /**
     * Get the resource for the Object
     * @param resource the resource to be got
     * @return Document the wrapper of the result
     * @throws DSException  error in getting supported status
     * @throws DSWebException error while retrieving the Vector
     */
    public Document get(String resource) throws DSWebException, DSException {
        if (resource.equals("")) {
            return WikiUtils.wikify(this, get_description_raw(), is_writable_properties());
        } else if (resource.startsWith("?type=xhtml")) {
            return wrapXHTMLText(
                WikiUtils.wikify(this, get_description_raw(), is_writable_properties()));
        } else if (resource.startsWith("?type=html")) {
            return wrapHTMLText(
                WikiUtils.wikify(this, get_description_raw(), is_writable_properties()));
        } else if (resource.startsWith("?type=text")) {
            // Reads the description directly rather than through get_description_raw, so an
            // authorization error propagates here instead of becoming empty text.
            return wrapWikiText(
                (String) dsobject.get("description"));
        } else if (!resource.startsWith("/")) {
            throw new VDFInvalidArgumentException("resource", resource);
        }

        // Intercept attachments to build attachment names
        // correctly and to handle missing attachments.
        if (resource.startsWith("/attach/")) {
            // For example, "/attach/Plan.pdf/exists" yields the title "Plan.pdf".
            String title = parseAttachResourceTitle(resource);
            VDFDocument vdfDocument = lookupAttachment(title);
            if (vdfDocument == null) {
                // A missing attachment gets a placeholder only for the "/exists" suffix. That
                // placeholder is a bare <object class="Document"/>, so callers can tell the
                // attachment is absent. Any other path for a missing attachment throws.
                if (resource.endsWith("/exists")) {
                    // Return an empty Document placeholder for a missing attachment
                    return new Document(new Element("object")
                                        .setAttribute("class", "Document"));
                } else {
                    throw new RuntimeException("Document attachment does not exist and needs to be created; how did you get here?");
                }
            }
            
            // Drops the "/attach" and title segments. "/attach/Plan.pdf/properties" becomes
            // "/Plan.pdf/properties" and then "/properties". "/attach/Plan.pdf?type=xhtml" ends as
            // "?type=xhtml". "/attach/Plan.pdf" ends as "", which asks the document for its
            // default view.
            String r = childPathInfo(childPathInfo(resource));
            // An existing attachment answers "/exists" with its full properties document.
            if (r.equals("/exists")) {  // Magical Document exists resource
                r = "/properties";
            }
            
            return vdfDocument.get(r);

        } else if (resource.equals("/links")) {
            return wrapLinkIterator(links());

        } else if (resource.startsWith("/links")) {
            // For "/links?depth=2", childPathInfo gives "?depth=2" and the leading character is
            // cut to leave "depth=2". The value runs from after "depth=" to the next "&" or the
            // end, giving 2 here. With no depth parameter the depth is 0, and a non-numeric value
            // makes parseInt throw NumberFormatException.
            String parameter = childPathInfo(resource).substring(1);
            int i = parameter.indexOf("depth=");
            int depth = 0;
            if (i != -1) {
                int j = parameter.indexOf('&', i);
                if (j == -1) {
                    j = parameter.length();
                }
                depth = Integer.parseInt(parameter.substring(i + 6, j));
            }
            return wrapLinkIterator(recurseLinks(depth));

        } else if (resource.equals("/attachments")) {
            return wrapLinkIterator(attachments());

        } else if (resource.equals("/backlinks")) {
            return wrapLinkIterator(backlinks());

        } else if (resource.equals("/exists")) {
            // The page's own "/exists" is answered with its properties document from the base
            // class.
            return super.get("/properties");

        } else if (resource.startsWith("/properties")) {
            // Properties responses gain default xmlFields values before they are returned.
            return defaultXMLFields(super.get(resource));

        } else {
            return super.get(resource);
        }
    }

    /**
     * Makes sure the root has an <xmlFields> element with a <wysiwyg> child. A wysiwyg value
     * already present is kept; otherwise it is set to "true" or "false" from the session setting.
     * The same document is changed in place and returned.
     */
    private Document defaultXMLFields(Document prop) throws DSWebSystemException {
        // Set defaults for xmlFields
        Element rootE = prop.getRootElement();
        Element xmlFields = JDOMUtil.selectElement(rootE, "xmlFields");
        
        if (xmlFields == null) {
            xmlFields = new Element("xmlFields");
            prop.getRootElement().addContent(xmlFields);
        }
        
        if (JDOMUtil.selectElement(xmlFields, "wysiwyg") == null) {
            xmlFields.addContent(new Element("wysiwyg").addContent(session.isEnableWYSIWYG() ? "true" : "false"));
        }
        
        return prop;
    }

    /**
     * Handles "/rename" here and passes every other resource to the base class. The rename content
     * must be a JDOM Document whose root has a <title> child and a class attribute.
     */
    public Document post(Object content, String mediatype, String resource)
            throws DSWebException, DSException {
        if (resource.startsWith("/rename")) {
            // Rename creates a new page with the new title, replaces the old
            // page's content with a rename message and moves the attachments.

            Document renameRequestDoc = (Document)content;
            Element renameRequest = renameRequestDoc.getRootElement();
            String newTitle = renameRequest.getChildText("title");
            String oldHandle = dsobject.getHandle().toString();

            // The new title is checked against the parent wiki before any write, so a taken title
            // aborts with an info exception and nothing changes.
            if (exists(newTitle)) {
                throw new DSWebInfoException("page_title_exists", newTitle);
            }
            if (oldHandle == null) {
                throw new RuntimeException("handle");
            }
            
            VDFWikiPage oldPage = this;
            String oldTitle = oldPage.getTitle();
            String oldDate = null;
            // The rename history date is the old page's modified date in ISO form, or its create
            // date when no modified date is set.
            Date mo = oldPage.dsObject().getModifiedDate();
            if (mo != null) {
                oldDate = Utils.formatISODateTime(mo);
            } else {
                oldDate = Utils.formatISODateTime(oldPage.dsObject().getCreateDate());
            }

            // Create the new wiki page
            Document oldPropertiesNewTitleNewContentDoc = (Document)oldPage.get("/properties").clone();
            Element xmlFieldsClone = null;

            {
                Element r = oldPropertiesNewTitleNewContentDoc.getRootElement();

                r.setAttribute("inherit", "yes");
                // The copy loses the handle and both dates and takes the new title, leaving the
                // content fields for the new child created below.
                r.removeAttribute("handle");
                r.getChild("title").setText(newTitle);
                r.removeChild("modified_date");
                r.removeChild("create_date");

                Element xmlFields = r.getChild("xmlFields");

                if (xmlFields == null) {
                     xmlFields = new Element("xmlFields");
                     r.addContent(xmlFields);
                }
                // The xmlFields copy is taken before the "from" entry is added. The old page's
                // history therefore receives only the "to" entry written later, not a "from"
                // pointing at itself.
                xmlFieldsClone = (Element)xmlFields.clone();
                // record the original name in the new page's rename history
                Element renames = xmlFields.getChild("renames");
                if (renames == null) {
                     renames = new Element("renames");
                     xmlFields.addContent(renames);
                }
                renames.addContent(new Element("from")
                    .addContent(new Element("title").setText(oldTitle))
                    .addContent(new Element("date").setText(oldDate)));
            }

            // The new page is created as a child of the parent wiki. The create_date in the reply
            // is recorded as the date in the old page's "to" entry.
            Document newPageResult = wiki().post(oldPropertiesNewTitleNewContentDoc, mediatype, "/children");
            String newCreateDate = newPageResult.getRootElement().getChildText("create_date");
            // Localized message, with the new title as its parameter, that becomes the old page's
            // only content.
            String renamedContentMessage = getMessage("wiki_page_renamed_markup",
                new String[] {newTitle});

            // Re-posting to the old page in a direct form.
            Document oldContentDoc =
                new Document(new Element("object")
                .addContent(xmlFieldsClone)
                .addContent(new Element("description")
                .addContent(renamedContentMessage))
                .setAttribute("handle", oldHandle)
                .setAttribute("class", renameRequest.getAttributeValue("class")));

            // add the renames history to the old page
            {
                Element renames = xmlFieldsClone.getChild("renames");
                if (renames == null) {
                     renames = new Element("renames");
                     xmlFieldsClone.addContent(renames);
                }
                renames.addContent(new Element("to")
                    .addContent(new Element("title").setText(newTitle))
                    .addContent(new Element("date").setText(newCreateDate)));
            }

            // Replace the old page's content with the rename message.
            Document oldPageResult = super.post(oldContentDoc, mediatype, "/properties");

            // Fetch the object in its newly created form.
            String newHandle = newPageResult.getRootElement().getAttributeValue("handle");
            // The new page is loaded without properties, only to receive the attachments.
            // Attachments are copied to it before they are removed from the old page, so each
            // attachment is held by one of the two pages throughout.
            DSWikiPage newDSWikiPage =  (DSWikiPage)getSession().getDSObject(new DSHandle(newHandle), DSSelectSet.NO_PROPERTIES);

            // Attachment move.
            // Move the attachments from the old
            // wiki page to the newly created one.
            newDSWikiPage.cloneWikiPageAttachments((DSWikiPage)dsobject);
            ((DSWikiPage) dsobject).removeWikiPageAttachments();

            // Get the newly created VDF object and compute its view URL.
            VDFWikiPage newpage =
                    (VDFWikiPage)getSession().getVDFObject(new DSHandle(newHandle), getDSSelectSet((Map) null));
            // The new page's view URL becomes the "view" attribute of the result.
            String view_url = newpage.get_url();

            Document result = new Document();

            // The result has the form <result view="..."><old/><new/></result>. Both roots are
            // detached first because a JDOM element can have only one parent.
            result.addContent(new Element("result")
                  .addContent(new Element("old").addContent(oldPageResult.detachRootElement()))
                  .addContent(new Element("new").addContent(newPageResult.detachRootElement()))
                  .setAttribute("view", view_url));

            return result;
        } // end rename

        return (super.post(content, mediatype, resource));
    }
    
    /**
     * Whether a page of this name can be created
     */
    public boolean creatable(String name) {
        // Creatable and exists checks are answered by the parent wiki, not by this page.
        return ((WikiPageTester) wiki()).creatable(name);
    }

    /**
     * Does a page exist of this name
     */
    public boolean exists(String wikiName) {
        return ((WikiPageTester) wiki()).exists(wikiName);
    }
    
    /**
     * Checks if WikiPages of the given names exist in the wiki
     * @param wikiNames, array of page names to check
     * @return true for pages that exist
     */
    public DSExistence wikiPagesExist(String[] wikiNames)
            throws DSException {
        // Page existence is asked of the wiki, while attachment existence below is asked of this
        // page itself.
        return ((WikiPageTester) wiki()).wikiPagesExist(wikiNames);
    }

    /**
     * Checks if WikiAttachements of a given names exists on this page
     * @param wikiNames, array of attachment names to check
     * @return true for attachments that exist
     */
    public DSExistence wikiAttachmentsExist(String[] wikiNames)
            throws DSException {
        DSWikiPage dsWikiPage = (DSWikiPage) dsobject;
        return dsWikiPage.wikiPageAttachmentsExist(wikiNames);
    }

    /**
     * Does a page exist of this name in this Wiki space
     */
    public boolean exists(String wikiSpaceName, String wikiName) {
        // An unknown space, or a handle that is not a wiki, gives false rather than an error.
        WikiPageTester wpt = (WikiPageTester) wikiSpace(wikiSpaceName);
        if (wpt == null) {
            return false;
        } else {
            return wpt.exists(wikiName);
        }
    }
    
    /**
     * Is this name a name of a wiki
     */
    public boolean wikiSpaceExists(String wikiSpaceName) {
        return wikiSpace(wikiSpaceName) != null;
    }

    /**
     * get DS class name of an object
     */
    public String getDSObjectClassName(String handleString) {
        // Only the handle part of the string is looked up. isDSObject treats a null class name as
        // "not an object".
        return session.getDSObjectClassName(new DSHandle(canonicalizeHandleString(handleString)));
    }
    
    public boolean isDSObject(String name) {
        String dsObjectClassName = getDSObjectClassName(name);
        return (dsObjectClassName != null);
    }

    /**
     * Get title of an object
     */
    public String getDSObjectTitle(String handleString) {
        return session.getDSObjectTitle(new DSHandle(canonicalizeHandleString(handleString)));
    }

    /**
     * Return the handle portion of a handle string, i.e. everything
     * before the first "/", e.g.
     *  <handle>/home
     *  <handle>/title
     */
    private String canonicalizeHandleString(String handleString) {
        if (handleString == null) {
            return null;
        }
        
        int slashIndex = handleString.indexOf("/");

        if (slashIndex != -1) {
            return handleString.substring(0, slashIndex);
        } 

        return handleString;
    }

    // This is for backlinks iterator
    public Iterator backlinks() {
        String title = null;
        try {
            title = getTitle();
        } catch (DSException dse) {
            mLogger.error("VDFWikiPage: can't get title", dse);
            return new LinkedList().iterator();
        }
        return ((VDFWikiImpl) wiki()).backlinks(title);
    }

    // For links iterator 
    public Iterator links() {
        String thisWikiPrefix = getViewPrefix();

        // extract item out of '<view prefix>/<item>'
        int len = thisWikiPrefix.length() + 1;
        String locationpath = "//xhtml:a[contains(@class, '" + WIKI_LINK_CLASS
                + "') and not(contains(@class, '" + WIKI_ATTACHMENT_CLASS
                + "')) and not(contains(@class, '" + WIKI_CREATE_LINK_CLASS
                + "')) and starts-with(@href, '" + thisWikiPrefix + "')]/@href";
            
        try {
            // Generate the links iterator from the wikified output
            XPath xpath = XPath.newInstance(locationpath);

            xpath.addNamespace("xhtml", XHTML_NS);

            // Renders this page through its own get(), so the links reflect the wikified output
            // rather than the raw markup.
            Iterator nodes = xpath.selectNodes(get("?type=xhtml")).listIterator();
            List list = new LinkedList();

            while (nodes.hasNext()) {
                // For each link find it's wiki view name
                Attribute attribute = (Attribute) nodes.next();
                // The one-argument decode uses the platform default charset.
                list.add(URLDecoder.decode(attribute.getValue().substring(len)));
            }
            return list.iterator();
        } catch (JDOMException jex) {
            getLogger().error("VDFWikiPage: Can't get links", jex);
            throw new RuntimeException(jex.getMessage());
        } catch (DSException dex) {
            getLogger().error("VDFWikiPage: Can't get links", dex);
            throw new RuntimeException(dex.getMessage());
        } catch (DSWebException dwx) {
            getLogger().error("VDFWikiPage: Can't get links", dwx);
            throw new RuntimeException(dwx.getMessage());
        }
    }

    // For attachments iterator 
    public Iterator attachments() {
        String thisWikiPrefix = getViewPrefix();
        
        // extract attachment out of '<view prefix>/<item>/<attachment>'
        int len = thisWikiPrefix.length() + 1;
        String locationpath = "//xhtml:a[contains(@class, '" + WIKI_ATTACHMENT_CLASS
                + "') and starts-with(@href, '" + thisWikiPrefix + "')]/@href";

        try {
            // Generate the attachments iterator from the wikified output
            XPath xpath = XPath.newInstance(locationpath);
            xpath.addNamespace("xhtml", XHTML_NS);

            Iterator nodes = xpath.selectNodes(get("?type=xhtml")).listIterator();
            List list = new LinkedList();
            while (nodes.hasNext()) {
                // For each link find it's attachment name
                Attribute attribute = (Attribute) nodes.next();
                String v = attribute.getValue();
                int i = v.indexOf('/', len);
                if (i != -1) {
                    list.add(URLDecoder.decode(v.substring(i + 1)));
                }
            }
            return list.iterator();
        } catch (JDOMException jex) {
            getLogger().error("VDFWikiPage: Can't get attachments", jex);
            throw new RuntimeException(jex.getMessage());
        } catch (DSException dex) {
            getLogger().error("VDFWikiPage: Can't get attachments", dex);
            throw new RuntimeException(dex.getMessage());
        } catch (DSWebException dwx) {
            getLogger().error("VDFWikiPage: Can't get attachments", dwx);
            throw new RuntimeException(dwx.getMessage());
        }
    }

    // For recursive links iterator
    Iterator recurseLinks(int n) throws DSException, DSWebException {
        // Reads the title first; a title error propagates as DSException. The depth n is passed on
        // unchanged.
        return ((VDFWikiImpl) wiki()).recurseLinks(getTitle(), n);
    }

    /**
     * Drops the first path segment. The rest starts at the next "/", or at "?" if there is no
     * further slash. The search starts at index 1 so the leading slash is skipped. For example,
     * "/a/b/c" gives "/b/c", "/a?x" gives "?x", and "/a" gives "".
     */
    private String childPathInfo(String resource) {
        int idx = resource.indexOf("/", 1);
        if (idx == -1) {
            // Parse off "/" or "/?type=xhtml" as path info and pass it in
            idx = resource.indexOf("?");
        }
        if (idx == -1) {
            return "";
        }
        return resource.substring(idx);
    }

    /**
     * Returns the localized "define here" message for the name, or "" when the lookup throws; the
     * exception is logged as a warning.
     */
    public String defineNameHere(String name) {
        session.getDSSession();
        ConfigManager.getInstance().getDSConfig();
        try {
            return getMessage("wiki_define_page_here", new String[] {name});
        }
        catch (Exception e) {getLogger().warn(e);}

        return "";
    }

    /**
     * Puts the raw text in <content type="text">, with the no-namespace declaration on the root.
     */
    private Document wrapWikiText(String content) {
        Element root = new Element("content");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        root.setAttribute(new Attribute("type", "text"));
        root.addContent(content);
        Document document = new Document(root);
        return document;
    }

    /**
     * Each element must be a String because of the cast. Each becomes one <link> in iteration
     * order, and an empty iterator gives an empty <links>.
     */
    private Document wrapLinkIterator(Iterator it) {
        Element root = new Element("links");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        while (it.hasNext()) {
            String title = (String) it.next();
            root.addContent((new Element("link")).addContent(title));
        }
        Document document = new Document(root);
        return document;
    }

    /**
     * Moves the rendered root into a new <content> element and makes that the root of the same
     * Document. The detach must come first because the document holds one root and an element has
     * one parent.
     */
    private Document wrapXHTMLText(Document contents) throws VDFInvalidArgumentException {
        Element root = new Element("content");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        root.addContent(contents.detachRootElement());
        return contents.addContent(root);
    }

    private Document wrapHTMLText(Document contents) throws VDFInvalidArgumentException {
        Element root = new Element("content");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        root.addContent(contents.detachRootElement());
        return contents.addContent(root);
    }

    /**
     * Returns the text between "/attach/" and the next "/" or "?", or up to the end. For example,
     * "/attach/x.pdf/properties", "/attach/x.pdf?type=xhtml" and "/attach/x.pdf" all give "x.pdf".
     * The title is not URL-decoded.
     */
    private String parseAttachResourceTitle(String resource) {
        int start = resource.indexOf("/attach/") + "/attach/".length();
        int end = resource.indexOf("/", start);
        if (end == -1) {
            // The attachment title may be followed directly by a query string
            end = resource.indexOf("?", start);
        }
        if (end == -1) {
            return resource.substring(start);
        }
        return resource.substring(start, end);
    }


    /**
     * Look up the attachment by title.
     * This simply calls getDSDocument and then wraps that result.
     */
    private VDFDocument lookupAttachment(String title)
            throws DSWebException, DSException {
        // Returns null when the page has no attachment with that title. A found document is
        // registered with the session and then wrapped, and the wrapper must be a VDFDocumentImpl.
        Map arguments = new HashMap();
        DSSelectSet selectSet = getDSSelectSet(arguments);
        DSDocument dsDocument = getDSDocument(selectSet, title);
        if (dsDocument == null) {
            return null;
        }
        session.setDSObject(dsDocument);
        return (VDFDocumentImpl) session.getVDFObject(dsDocument);
    }

    /**
     * Look up the attachment by title, most recent first.
     */
    private DSDocument getDSDocument(DSSelectSet selectSet, String title)
            throws DSException 
    {
        return (DSDocument) ((DSWikiPage)dsobject).getWikiPageAttachment(
            selectSet, title, VDFWikiImpl.sortByMostRecent());
    }

    /**
     * Builds the same five-property select set on each call, whatever map is passed. It is static
     * so other code in the package can fetch pages with the same properties.
     */
    static DSSelectSet getDSSelectSet(Map args) {

        return new DSSelectSet(new String[] {
            "create_date",
            "title",
            "modified_date",
            "summary",
            "description",
        });
    }

    /**
     * Both overloads return the page name unchanged; the space name is not used.
     */
    public String getWikiLinkView(String wikiName) {
        return wikiName;
    }

    public String getWikiLinkView(String wikiSpaceName, String wikiName) {
        return wikiName;
    }

    /**
     * Inter-wiki questions are answered by the parent wiki.
     */
    public String getInterWikiViewLink(String interWiki, String name) {
        return ((WikiPageTester) wiki()).getInterWikiViewLink(interWiki, name);
    }

    public boolean interWikiExists(String interWiki) {
        return ((WikiPageTester) wiki()).interWikiExists(interWiki);
    }

    public String getInterWikiLinkView(String interWiki, String name) {
        return ((WikiPageTester) wiki()).getInterWikiLinkView(interWiki, name);
    }

    /**
     * Children of a wiki page are its attachments, loaded with all properties and wrapped as VDF
     * objects through the session.
     */
    @Override
    protected Iterator getChildIterator(Map args) throws DSException {
        return new VDFObjectIteratorAdaptor(getSession(),
                 ((DSWikiPage)dsobject).getWikiPageAttachments(DSSelectSet.ALL_PROPERTIES));
    }

    /**
     * Localized message from the global configuration, in the session's locale. The overload below
     * also fills in parameters.
     */
    public String getMessage(String key) {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        return dsconfig.getMessage(key, getSession().getLocale());
    }

    public String getMessage(String key, String params[]) {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        return dsconfig.getMessage(key, params, getSession().getLocale());
    }
    
    private static final String WYSIWYG = "wysiwyg";
}
