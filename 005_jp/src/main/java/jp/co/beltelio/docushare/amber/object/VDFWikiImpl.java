/*
 * Wraps a server-side wiki as a VDF object: it answers Restful paths, lists and looks up its
 * pages, and turns wiki text into markup. get and post route on the resource string. /wiki/ and
 * /attach/ paths are split into a page title and a remainder, the page is found through
 * lookupWikiPage, and the remainder goes to that page; /templates, /templates/interWikiLinks,
 * /links and /wikify are answered here. The page count, the parsed templates document and each
 * page wrapper are cached on the instance after their first fetch, and every page wrapper is bound
 * back to this wiki with setWiki. The prefix, existence and inter-wiki methods answer questions
 * about names and links, and this object is passed to WikiUtils.wikify along with the text.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.client.DSExistenceImpl;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class VDFWikiImpl extends VDFRestfulObjectImpl implements VDFWiki,
    Restful, Sizeable, WikiPageTester {

    /** Maximum number of backlink search results. */
    public static final int MAX_BACKLINKS_LENGTH = 200;

    /**
     * Cached size; -1 when not yet known.
     */
    private int cachedSize = -1;

    private Document feed = null;
    /**
     * Holds the templates XML after its first parse in getTemplates; /templates and the inter-wiki
     * lookups all read this one instance.
     */
    private Document templates = null;

    public VDFWikiImpl(DSWiki weblog, VDFSession session)
        throws DSWebException {
        super(weblog, session);
    }

    /* ----------------------  */
    /* ----- Sizeable method ----- */
    /* ---------------------- */

    /**
     * Gets the size (count).
     * @return
     */
    public long size() throws DSException {
        // The count is fetched only while the sentinel is set, so a value given through
        // setCachedSize is returned without any server call.
        if (cachedSize == -1) {
            cachedSize = ((DSWiki) dsobject).getWikiPageCount();
        }
        return cachedSize;
    }

    /**
     * @param size
     */
    public void setCachedSize(int size) {
        // Lets a caller that already knows the page count skip the fetch; passing -1 makes the
        // next size() call fetch the count again.
        this.cachedSize = size;
    }

    public VDFArrayList parents() throws DSWebException, DSException {
        return super.parents();
    }

    /**
     * Gets the URL of this object.
     * @return
     * @throws DSException
     */
    public String get_url() throws DSException {
        // A remote handle gets its URL from make_remote_url; otherwise the result is the command
        // base for this object plus "View/" plus the handle string.
        if (handleIsRemote()) {
            return make_remote_url();
        }

        DSHandle dsHandle = dsobject.getHandle();
        String handle = dsHandle.toString();
        return session.getCommandBase(dsobject) + "View/" + handle;
    }

    public VDFArrayList entries() throws DSWebException, DSException {
        return entries(null);
    }

    public VDFArrayList entries(Map args) throws DSWebException, DSException {
        DSObject[] entries = null;

        // A null map and an empty map both list every page; a map of size 2 is read as start and
        // count, a map of size 4 as from, to, start and count, and any other size throws
        // VDFInvalidArgumentException.
        if (args == null) {
            entries = createEntries();
        } else {
            switch (args.size()) {
                case 0:
                    entries = createEntries();
                    break;
                case 2:
                    entries = createEntries(Utils.getIntArg(args, "start"),
                        Utils.getIntArg(args, "count"));
                    break;
                case 4:
                    entries = createEntries(Utils.getDateArg(args, "from"),
                        Utils.getDateArg(args, "to"),
                        Utils.getIntArg(args, "start"),
                        Utils.getIntArg(args, "count"));
                    break;
                default:
                    throw new VDFInvalidArgumentException("start,count|from,to",
                        "");
            }
        }

        VDFArrayList result = new VDFArrayList();
        int n = entries.length;
        // Each returned object is wrapped by the session, cast to the page wrapper and given this
        // wiki, so callers can reach the owning wiki from every entry.
        for (int i = 0; i < n; i++) {
            VDFWikiPageImpl v =
            (VDFWikiPageImpl) session.getVDFObject(entries[i]);
            v.setWiki(this);
            result.add(v);
        }
        return result;
    }

    /* ------------------------*/
    /* ----- Restful stuff ----- */
    /* ------------------------ */

    public boolean has_size() {
        return true;
    }

    public Document get(String resource) throws DSWebException, DSException {
        DSWiki dsWiki = (DSWiki) dsobject;
        // For "/wiki/Foo/exists" the title is "Foo" and the child path is "/exists"; a missing
        // page yields a stub WikiPage document only for that exact child path.
        if (resource.startsWith("/wiki/")) {
            String title = parseWikiResourceTitle("/wiki/", resource);
            VDFWikiPage wikiPage = lookupWikiPage(title);
            if (wikiPage == null) {
                if ("/exists".equals(childPathInfo("/wiki/", resource))) {
                    return new Document(new Element("object").setAttribute(
                        "class", "WikiPage"));
                }
                throw new RuntimeException(
                    "wikipage does not exist and needs to be created; " +
                    "how did you get here?");
            }
            return wikiPage.get(childPathInfo("/wiki/", resource));
        } else if (resource.startsWith("/attach/")) {
            String title = parseWikiResourceTitle("/attach/", resource);
            VDFWikiPage wikiPage = lookupWikiPage(title);
            if (wikiPage == null) {
                // Unlike the /wiki/ branch, this stub is returned for any attach path that ends in
                // "/exists", whatever lies before it.
                if (resource.endsWith("/exists")) {
                    return new Document(new Element("object").setAttribute(
                        "class", "WikiPage"));
                }
                throw new RuntimeException(
                    "wikipage does not exist and needs to be created; " +
                    "how did you get here?");
            }
            // The "/attach" prefix is put back, so "/attach/Foo/file.txt" reaches page Foo as
            // "/attach/file.txt".
            return wikiPage.get("/attach" + childPathInfo("/attach/", resource));
        } else if (resource.equals("/templates")) {

            return getTemplates();

        } else if (resource.equals("/templates/interWikiLinks")) {

            Element element = getInterWikiLinks();

            if (element == null) {
                // Restful callers still expect an XML document
                return new Document(new Element("interWikiLinks"));
            } else {
                // The element is cloned because a JDOM element can belong to only one parent, and
                // the original stays inside the cached templates document.
                return new Document((Element) element.clone());
            }
        } else if (resource.equals("/links")) {
            // Walks links from HomePage with no depth limit and returns each reachable title once,
            // as a links XML document.
            return wrapLinkIterator(recursiveLinks());
        } else {
            return super.get(resource);
        }
    }

    private Document getTemplates() throws DSException, DSWebException {
        DSWiki dsWiki = (DSWiki) dsobject;
        if (templates == null) {
            templates = Utils.parseXML(dsWiki.getXMLTemplates());
        }
        return templates;
    }

    private Element getInterWikiLinks() throws DSException, DSWebException {

        // Returns null when the templates root has no interWikiLinks child; callers test for that
        // null.
        return getTemplates().getRootElement().getChild("interWikiLinks");
    }

    private String childPathInfo(String prefix, String resource) {
        // Strips the prefix, then returns the text from the first "/", or from the first "?" when
        // there is no slash: "/wiki/Foo/exists" gives "/exists", "/wiki/Foo?x=1" gives "?x=1", and
        // "/wiki/Foo" gives "".
        resource = resource.substring(prefix.length());
        int idx = resource.indexOf("/");
        if (idx == -1) {
            idx = resource.indexOf("?");
        }
        if (idx == -1) {
            return "";
        }
        return resource.substring(idx);
    }

    private String parseWikiResourceTitle(String prefix, String resource) {
        // Finds the prefix and takes the text up to the next "/" or "?": "/wiki/Foo/exists" gives
        // start 6, end 9 and the title "Foo"; with neither separator the title runs to the end.
        int start = resource.indexOf(prefix) + prefix.length();
        int end = resource.indexOf("/", start);
        if (end == -1) {
            end = resource.indexOf("?", start);
        }
        if (end == -1) {
            return resource.substring(start);
        }
        return resource.substring(start, end);
    }

    public boolean exists(String wikiSpace, String pageName) {
        throw new RuntimeException(
            "VDFWikiImpl does not implement exists(wikiSpace, pageName)");
    }

    public boolean wikiSpaceExists(String wikiSpace) {
        throw new RuntimeException(
            "VDFWikiImpl does not implement wikiSpaceExists(wikiSpaceName)");
    }

    // Returns true if a wiki page or a DSObject with this name exists
    public boolean exists(String pageName) {
        try {
            // A page title is checked first; only when no page matches is the name tried as an
            // object handle, and any server error is logged and counted as not existing.
            if (getDSWikiPage(DSSelectSet.NO_PROPERTIES, pageName) != null) {
                return true;
            }
            // check if there's a dsObject with name pageName
            return session.getDSObjectTitle(new DSHandle(pageName)) != null;
        } catch (DSException ex) {

            mLogger.warn("VDFWikiImpl.exists", ex);
            return false;
        }
    }

    public DSExistence wikiPagesExist(String names[]) throws DSException {
        DSWiki dsWiki = (DSWiki) dsobject;
        return dsWiki.wikiPagesExist(names);
    }

    public DSExistence wikiAttachmentsExist(String names[])
        throws DSException {
        // Always reports an existence result built from an empty set, whatever names are passed.
        return new DSExistenceImpl(Collections.EMPTY_SET);
    }

    public boolean creatable(String name) {
        // check for DSObject handle match
        if (getDSObjectClassName(canonicalizeHandleString(name)) != null) {
            return false;
        }

        // check for illegal characters
        if (name.indexOf('/') == -1 &&
            name.indexOf('@') == -1 &&
            name.indexOf('&') == -1 &&
            name.indexOf('<') == -1 &&
            name.indexOf('>') == -1 &&
            name.indexOf('[') == -1 &&
            name.indexOf(']') == -1 &&
            name.indexOf('#') == -1 &&
            name.indexOf('?') == -1 &&
            name.indexOf('|') == -1) {
            return true;
        }

        return false;
    }

    /**
     * Page wrappers keyed by title, created lazily on the first lookup; only found pages are
     * stored, so a missing title is queried again on every lookup.
     */
    private HashMap<String, VDFWikiPageImpl> vdfWikiPageCache = null;

    private VDFWikiPage lookupWikiPage(String title)
        throws DSWebException, DSException {
        if (vdfWikiPageCache == null) {
            vdfWikiPageCache = new HashMap<String, VDFWikiPageImpl>();
        }
        VDFWikiPageImpl v = vdfWikiPageCache.get(title);
        if (v != null) {
            return v;
        }
        // A miss fetches the page with the five properties from getDSSelectSet; the page is
        // registered with the session before being wrapped, and the wrapper is then bound to this
        // wiki and cached.
        DSSelectSet selectSet = getDSSelectSet(new HashMap());

        DSWikiPage dsWikiPage = getDSWikiPage(selectSet, title);
        if (dsWikiPage == null) {
            return null;
        }

        session.setDSObject(dsWikiPage);

        v = 
            (VDFWikiPageImpl) session.getVDFObject(dsWikiPage);
        v.setWiki(this);
        vdfWikiPageCache.put(title, v);
        return v;
    }

    private DSWikiPage getDSWikiPage(DSSelectSet selectSet, String title)
        throws DSException {
        // Asks the wiki for the page with this title, passing the same create_date sort spec used
        // by the listings.
        return (DSWikiPage) (
                (DSWiki) dsobject).getWikiPage(selectSet, title,
                sortByMostRecent());
    }

    private DSObject[] createEntries()
        throws DSWebException, DSException {
        DSWiki wiki = (DSWiki) dsobject;

        DSSelectSet selectSet = getDSSelectSet(new HashMap());
        DSSortSpec[] sortSpec = sortByMostRecent();

        // The server returns pages sorted by Object.create_date, and getSortedObjectArray sorts
        // them again with a reversed create_date comparator; both listing overloads below follow
        // the same two steps.
        return getSortedObjectArray(
            wiki.getWikiPages(selectSet, sortSpec),
            null,
            new VDFObjectImpl.ReverseComparator(new VDFObjectImpl.PropComparator(
                "create_date")),
            session);
    }

    private DSObject[] createEntries(int startIndex, int count)
        throws DSWebException, DSException {
        DSWiki dswiki = (DSWiki) dsobject;

        DSSelectSet selectSet = getDSSelectSet(new HashMap());
        DSSortSpec[] sortSpec = sortByMostRecent();
        return getSortedObjectArray(
            dswiki.getWikiPages(selectSet, sortSpec, startIndex, count),
            null,
            new VDFObjectImpl.ReverseComparator(new VDFObjectImpl.PropComparator(
                "create_date")),
            session);
    }

    private DSObject[] createEntries(Date from, Date to, int startIndex,
        int count)
        throws DSWebException, DSException {
        DSWiki dswiki = (DSWiki) dsobject;

        DSSelectSet selectSet = getDSSelectSet(new HashMap());
        DSSortSpec[] sortSpec = sortByMostRecent();
        return getSortedObjectArray(
            dswiki.getWikiPages(from, to, startIndex, count, sortSpec, selectSet),
            null,
            new VDFObjectImpl.ReverseComparator(new VDFObjectImpl.PropComparator(
                "create_date")),
            session);
    }

    public Iterator backlinks() {
        // With no title the search looks for links to HomePage.
        return backlinks("HomePage");
    }

    /**
     * Returns the titles of wiki pages whose text links to the given page,
     * limited to MAX_BACKLINKS_LENGTH results.
     */
    public Iterator backlinks(String wikiPageTitle) {
        LinkedList<String> list = new LinkedList<String>();
        try {
            // Only "[[" and the title are escaped: "Foo" becomes "\[\[\F\o\o" followed by an
            // unescaped "]]", which is matched against Object.description.
            String theString = quoteSearchString("[[" + wikiPageTitle) + "]]";
            DSQueryExp queryExp = DSQuery.contains("Object.description",
                theString);
            // The search scope is this wiki's handle alone, with the scope flag set to false.
            DSCollectionScope scope = new DSCollectionScope(
                new DSHandle[] {dsHandle()}, false);
            DSSelectSet selectSet = getDSSelectSet(new HashMap());
            DSSortSpec[] sortSpec = sortByMostRecent();
            DSQuery theQuery = new DSQuery(queryExp, selectSet, scope, null,
                sortSpec);
            // Results start at 1 and stop at MAX_BACKLINKS_LENGTH; if iteration fails midway the
            // error is logged and the titles gathered so far are still returned.
            DSResultIterator iter = dssession.search(theQuery, 1,
                MAX_BACKLINKS_LENGTH);
            try {
                while (iter.hasNext()) {
                    DSWikiPage nextPage = (DSWikiPage) iter.nextObject().
                        getObject();
                    list.add(nextPage.getTitle());
                }
            } catch (DSException e) {
                mLogger.warn(e);
            }
        } catch (DSException e) {
            mLogger.warn(e);
        }
        return list.iterator();
    }

    // Escapes every character of the string for the search query
    private String quoteSearchString(String string) {
        // Puts a backslash before every character, so "ab" becomes "\a\b".
        int len = string.length();
        StringBuffer sb = new StringBuffer(len * 3);
        for (int i = 0; i < len; i++) {
            sb.append("\\");
            sb.append(string.charAt(i));
        }
        return sb.toString();
    }

    protected Iterator getChildIterator(Map args) throws DSException {
        // The args map reaches getDSSelectSet, which does not read it, so children always carry
        // the same five properties in create_date order.
        DSSelectSet selectSet = getDSSelectSet(args);
        DSSortSpec[] sortSpec = sortByMostRecent();

        return new VDFObjectIteratorAdaptor(getSession(),
            ((DSWiki) dsobject).getWikiPages(selectSet, sortSpec));
    }

    /**
     * Used to Wikify text.
     */
    public Document post(Object content, String mediatype, String resource)
        throws DSWebException, DSException {

        if (resource.startsWith("/wikify")) {
            String wikitext = "";

            // Plain text has its entities decoded; XML content gives the text of its root element;
            // for any other media type the wikitext stays empty.
            if (mediatype.startsWith("text/plain")) {
                wikitext = (String) content;
                // Entities are decoded with "&amp;" last, so that an escaped "&amp;lt;" becomes a
                // literal "&lt;" rather than "<".
                wikitext = wikitext.replaceAll("&lt;", "<");
                wikitext = wikitext.replaceAll("&gt;", ">");
                wikitext = wikitext.replaceAll("&amp;", "&");

            } else if (mediatype.startsWith("application/xml")) {
                wikitext = ((Document) content).getRootElement().getValue();
            }

            // "?type=html" returns the wikified markup as serialized text inside a content
            // element; any other /wikify resource returns it as an XHTML element tree.
            if (resource.startsWith("/wikify?type=html")) {
                return wrapHTMLText(WikiUtils.wikify(this, wikitext,
                    is_writable_content()));
            } else {
                return wrapXHTMLText(WikiUtils.wikify(this, wikitext,
                    is_writable_content()));
            }

        }

        return super.post(content, mediatype, resource);
    }

    public String getViewPrefix(String title) {
        throw new RuntimeException(
            "VDFWikiImpl doesn't handle getViewPrefix(wikiSpace)");
    }

    public String getViewPrefix() {
        try {
            // If building the command base for this object fails, the general command base is used
            // instead; the attach and create prefixes below fall back the same way.
            return session.getCommandBase(dsobject) + "View/" + handle();
        } catch (DSException e) {
            return session.getCommandBase() + "View/" + handle();
        }
    }

    public String getWikiViewLink(String wikiName) {
        // For a wiki name "Foo" the link is the view prefix plus "/Foo".
        return getViewPrefix() + "/" + wikiName;
    }

    public String getAttachPrefix() {
        try {
            return session.getCommandBase(dsobject) + "View/" + handle();
        } catch (DSException e) {
            return session.getCommandBase() + "View/" + handle();
        }
    }

    public String getCreatePrefix() {
        try {
            return session.getCommandBase(dsobject) + "Add/" + handle() +
                "/WikiPage/";
        } catch (DSException e) {
            return session.getCommandBase() + "Add/" + handle() +
                "/WikiPage/";
        }
    }

    public String getDsObjectViewPrefix() {
        return session.getCommandBase() + "View/";
    }

    public String getDsObjectGetPrefix() {
        return session.getCommandBase() + "Get/";
    }

    // Keeps only the part of the handle string before the first slash
    private String canonicalizeHandleString(String handleString) {
        // Null stays null; otherwise only the text before the first slash is kept, so "abc/def"
        // becomes "abc" and "abc" stays "abc".
        if (handleString == null) {
            return null;
        }

        int slashIndex = handleString.indexOf("/");
        if (slashIndex != -1) {
            return handleString.substring(0, slashIndex);
        } else {
            return handleString;
        }
    }

    public String getDSObjectClassName(String handleString) {
        return session.getDSObjectClassName(
            new DSHandle(canonicalizeHandleString(handleString)));
    }

    public boolean isDSObject(String name) {
        String dsObjectClassName = getDSObjectClassName(name);
        return dsObjectClassName != null;
    }

    public String getDSObjectTitle(String handleString) {
        return session.getDSObjectTitle(
            new DSHandle(canonicalizeHandleString(handleString)));
    }

    public String defineNameHere(String name) {
        session.getDSSession();
        ConfigManager.getInstance().getDSConfig();

        try {
            // The message "wiki_define_page_here" is filled with the name in the session locale;
            // any failure is logged and an empty string is returned.
            return getMessage("wiki_define_page_here",
                new String[] {name});
        } catch (Exception e) {
            getLogger().warn(e);
        }
        return "";
    }

    public Iterator links() {
        // Always returns an empty iterator; the per-page links are read in addNextLevelLinks.
        return new LinkedList().iterator();
    }

    Iterator recursiveLinks()
        throws DSException, DSWebException {
        return recurseLinks("HomePage", 0);
    }

    // Collects page titles reachable from startPage; n_level 0 means no depth limit
    Iterator recurseLinks(String startPage, int n_level)
        throws DSException, DSWebException {
        // Breadth-first walk: links keeps every visited title in first-seen order, and
        // currentPageLinks is the frontier for the next round.
        ArrayList links = new ArrayList();
        ArrayList currentPageLinks = new ArrayList();
        currentPageLinks.add(startPage);
        // The loop body is empty because the update clause does the work, and it stops when the
        // frontier is empty or after n_level rounds; with n_level 1 only startPage is collected.
        for (int i = 0;
            currentPageLinks.size() > 0 && (n_level == 0 || i < n_level);
            currentPageLinks = addNextLevelLinks(links, currentPageLinks), i++) {
        }
        return links.iterator();
    }

    ArrayList addNextLevelLinks(ArrayList links, ArrayList wikipages)
        throws DSException, DSWebException {
        ArrayList nextLevelLinksArray = new ArrayList();

        if (wikipages.size() == 0) {
            return nextLevelLinksArray;
        }
        Iterator pagesIter = wikipages.iterator();
        while (pagesIter.hasNext()) {
            String pageTitle = (String) pagesIter.next();
            // Titles already visited are skipped, so cycles between pages end the walk instead of
            // repeating it.
            if (links.contains(pageTitle)) {
                continue;
            }
            // A title is recorded even when no page exists for it, but only existing pages add
            // their outgoing links to the next frontier.
            links.add(pageTitle);
            VDFWikiPageImpl wp =
                (VDFWikiPageImpl) lookupWikiPage(pageTitle);
            if (wp == null) {
                continue;
            }
            Iterator linksIter = wp.links();
            while (linksIter.hasNext()) {
                nextLevelLinksArray.add(linksIter.next());
            }
        }
        return nextLevelLinksArray;
    }

    private Document wrapLinkIterator(Iterator it) {
        // Produces a root "links" element with one "link" child per title, in iterator order.
        Element root = new Element("links");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        while (it.hasNext()) {
            String title = (String) it.next();
            root.addContent(new Element("link").addContent(title));
        }
        Document document = new Document(root);
        return document;
    }

    public String getWikiLinkView(String wikiName) {
        return wikiName;
    }

    public String getWikiLinkView(String wikiSpaceName, String wikiName) {
        return wikiName;
    }

    private Document wrapXHTMLText(Document contents)
        throws VDFInvalidArgumentException {
        Element root = new Element("content");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        // The wikified root is detached, wrapped in a content element, and attached back as the
        // root of the same document.
        root.addContent(contents.detachRootElement());
        return contents.addContent(root);
    }

    private Document wrapHTMLText(Document contents)
        throws VDFInvalidArgumentException {
        Element root = new Element("content");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        // Here the detached root is written out as a markup string, so the content element holds
        // text rather than child elements.
        root.addContent(JDOMUtil.jdomOutputElementContentString(contents.
            detachRootElement()));
        return contents.addContent(root);
    }

    static DSSelectSet getDSSelectSet(Map args) {
        // The args map is not read; every call selects the same five properties.
        return new DSSelectSet(new String[] {
            "create_date",
            "title", "modified_date", "summary", "description"}
            );
    }

    static DSSortSpec[] sortByMostRecent() {
        DSSortSpec[] sortSpec = new DSSortSpec[] {
            new DSSortSpec("Object.create_date", 1)};
        return sortSpec;
    }

    public boolean interWikiExists(String interWikiName) {
        // Looks up the name with an empty page name, so it is true exactly when the templates hold
        // a link element with that name.
        return (getInterWikiViewLink(interWikiName, "") == null) ? false : true;
    }

    public String getInterWikiViewLink(String interWikiName, String name) {
        Element value = null;
        try {
            Element element = getInterWikiLinks();
            if (element == null) {
                return null;
            }

            // The name is bound as an XPath variable, not spliced into the expression
            String locationpath = "link[@name=$interWikiName]";

            XPath xpath = XPath.newInstance(locationpath);
            xpath.setVariable("interWikiName", interWikiName);
            value = (Element) xpath.selectSingleNode(element);
            if (value == null) {
                return null;
            }
        } catch (DSWebException dex) {
            getLogger().error("VDFWikiImpl: " + name + "@" + interWikiName, dex);
            return null;
        } catch (DSException dex) {
            getLogger().error("VDFWikiImpl: " + name + "@" + interWikiName, dex);
            return null;
        } catch (JDOMException jex) {
            getLogger().error("VDFWikiImpl: " + name + "@" + interWikiName, jex);
            return null;
        }
        // The result is the link element's text followed by the page name, so text "P" and name
        // "Foo" give "PFoo".
        return value.getValue() + name;
    }

    public String getInterWikiLinkView(String interWikiName, String name) {
        return name;
    }

    public String getMessage(String key) {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        // The message is looked up in the session's locale.
        return dsconfig.getMessage(key, getSession().getLocale());
    }

    public String getMessage(String key, String[] args) {
        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        return dsconfig.getMessage(key, args, getSession().getLocale());
    }

}
