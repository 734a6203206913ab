/*
 * Renders wiki text to HTML through Radeox and turns wiki link anchors in a rendered XHTML
 * document into working links. Every lookup it needs (page existence, object titles and classes,
 * URL prefixes, messages) goes to the WikiPageTester given at construction. wikify renders text
 * with a context bound to this engine, and Radeox calls back into exists, appendLink and
 * appendCreateLink through that context. handleWikiLinks works separately on a parsed document: it
 * selects anchors whose class contains wiki-link, asks the tester in one batch which names are
 * pages or attachments, then rewrites each anchor's href, class and text. The isWriter flag
 * decides whether missing pages get a create link during rendering.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.radeox.api.engine.ImageRenderEngine;
import org.radeox.api.engine.WikiRenderEngine;
import org.radeox.api.engine.context.RenderContext;
import org.radeox.engine.BaseRenderEngine;
import org.radeox.engine.context.BaseRenderContext;

/**
 *  DSWikiRenderEngine: Radeox RenderEngine implementation.
 */
class DSWikiRenderEngine
    extends BaseRenderEngine
    implements WikiRenderEngine, ImageRenderEngine
{

    /**
     * Source of every existence check, prefix, title, class name and message this engine uses.
     */
    WikiPageTester tester;

    /**
     * When false, appendCreateLink writes only the page's text and no create link.
     */
    boolean isWriter;

    /**
     * Created once per engine and reused by every wikify call.
     */
    RenderContext context;

    public DSWikiRenderEngine(WikiPageTester tester, boolean isWriter) {
        super();

        this.tester = tester;
        this.isWriter = isWriter;


        // use default rendering context
        context = new BaseRenderContext();
        // Binds the context back to this engine, so rendering with it in wikify reaches this
        // object's WikiRenderEngine and ImageRenderEngine methods.
        context.setRenderEngine(this);

    }

    public String getWikiViewLink(String name) {
        return this.tester.getWikiViewLink(name);
    }

    /**
     * The attach, create and object-view prefixes are cached in these fields on first use by their
     * getters; null means not fetched yet.
     */
    private String viewPrefix = null;
    private String attachPrefix = null;
    private String createPrefix = null;
    private String dsObjectViewPrefix = null;

    // Prefixes must always end with a slash ("/")

    private String getAttachPrefix() {
        if (attachPrefix == null) {
            attachPrefix = slashify(this.tester.getAttachPrefix());
        }
        return attachPrefix;
    }

    /**
     * Not cached, since the result depends on the space; the space branch of handleWikiLinks
     * appends the raw href to it.
     */
    private String getViewPrefix(String interwiki) {
        return slashify(this.tester.getViewPrefix(interwiki));
    }

    private String getViewPrefix() {
        return slashify(this.tester.getViewPrefix());
    }

    private String getCreatePrefix() {
        if (createPrefix == null) {
            createPrefix = slashify(this.tester.getCreatePrefix());
        }
        return createPrefix;
    }

    /**
     * Prefix for fetching an object's content, used as an image src; cached like the other
     * prefixes.
     */
    private String dsObjectGetPrefix = null;
    private String getDsObjectGetPrefix() {
        if (dsObjectGetPrefix == null) {
            dsObjectGetPrefix = slashify(this.tester.getDsObjectGetPrefix());
        }
        return dsObjectGetPrefix;
    }

    private String getDsObjectViewPrefix() {
        if (dsObjectViewPrefix == null) {
            dsObjectViewPrefix = slashify(this.tester.getDsObjectViewPrefix());
        }
        return dsObjectViewPrefix;
    }

    /**
     * Appends a slash only when it is missing: "/wiki" becomes "/wiki/", and "/wiki/" stays as it
     * is. The tester's prefix must not be null here.
     */
    private String slashify(String x) {
        return x.endsWith("/") ? x : x + "/";
    }

    /**
     * Renders with the shared context, so any link callbacks Radeox makes during this call land in
     * this engine.
     */
    public String wikify(String text) {
        return render(text, context);
    }

    private boolean creatable(String name) {
        return this.tester.creatable(name);
    }

    private boolean wikiSpaceExists(String wikiSpace) {
        return this.tester.wikiSpaceExists(wikiSpace);
    }

    private String defineNameHere(String name) {
        return this.tester.defineNameHere(name);
    }

    private String getDSObjectTitle(String handle) {
        return this.tester.getDSObjectTitle(handle);
    }

    private String getDSObjectClassName(String handle) {
        return this.tester.getDSObjectClassName(handle);
    }

    private boolean isDSObject(String name) {
        return this.tester.isDSObject(name);
    }

    /**
     * Always true, so whether a missing page shows a create link is decided in appendCreateLink by
     * isWriter and creatable.
     */
    public boolean showCreate() {
        return true;
    }

    /*
     * WikiRenderEngine: the links that radeox renders for [page] references
     */

    public boolean exists(String name) {
        return this.tester.exists(name);
    }

    public void appendLink(StringBuffer buffer, String name, String view, String anchor) {
        // The href is the tester's view link for the name, plus "#anchor" when an anchor is given.
        buffer.append("<a href=\"").append(makePageLink(name, anchor)).append("\">");
        buffer.append(view).append("</a>");
    }

    public void appendLink(StringBuffer buffer, String name, String view) {
        appendLink(buffer, name, view, null);
    }

    /**
     * A page that does not exist yet: its name, and a link to create it when that is allowed.
     */
    public void appendCreateLink(StringBuffer buffer, String name, String view) {
        // The visible text is written first, so a reader without write rights still sees the page
        // name.
        buffer.append(view);
        if (isWriter && creatable(name)) {
            // Here the create link is the create prefix followed by the escaped name;
            // handleWikiLinks builds a query form instead.
            buffer.append("<a href=\"").append(getCreatePrefix());
            Utils.append_or_escape_url(buffer, name, "_", "%20");
            buffer.append("\">?</a>");
        }
    }

    /*
     * MAKE LINK
     */

    private String makePageLink(String name, String rev)
    {
        // rev is added after a '#'; handleWikiLinks passes null and then appends its own anchor,
        // which already starts with '#'.
        StringBuffer buf = new StringBuffer();
        buf.append(getWikiViewLink(name));
        if (rev != null) {
            buf.append("#");
            buf.append(rev);
        }
        return buf.toString();
    }

    private String makeAttachLink(String name, String rev)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getAttachPrefix());
        Utils.append_or_escape_url(buf, name, "_", "%20");
        if (rev != null) {
            buf.append("#");
            buf.append(rev);
        }
        return buf.toString();
    }

    /**
     * Link to a repository object: the object-view prefix followed by the handle as given, so
     * handle "H" with rev "x" yields prefix + "H#x".
     */
    private String makeDSObjectLink(String handle, String rev)
    {
        StringBuffer buf = new StringBuffer();
        getDSObjectClassName(handle);
        buf.append(getDsObjectViewPrefix());
        buf.append(handle);

        if (rev != null) {
            buf.append("#");
            buf.append(rev);
        }
        return buf.toString();
    }

    /**
     * The link text is the object's title; when there is no title, the anchor's existing content
     * is kept as its serialized string.
     */
    private String makeDSObjectContent(
            String handle, Element element, String rev) {
        getDSObjectClassName(handle);
        String title = getDSObjectTitle(handle);
        if (title == null) {
            return JDOMUtil.jdomOutputElementContentString(element);
        } else {
            return title;
        }
    }

    /**
     * Returns the object's class name, or null when the tester has none; callers append it to the
     * element's class attribute.
     */
    private String makeClass(String handle) {
        String className = getDSObjectClassName(handle);
        if (className != null) {
            return className;
        } else {
            return null;
        }
    }

    /**
     * Builds prefix + "?title=" + escaped name + "&description=" + whatever the tester's
     * defineNameHere returns for the escaped name.
     */
    private String makeCreateLink(String name)
    {
        StringBuffer buf = new StringBuffer();
        String prefix = getCreatePrefix();
        buf.append(prefix);
        buf.append("?title=");
        Utils.append_or_escape_url(buf, name, "_", "%20");
        buf.append("&description=");
        StringBuffer define = new StringBuffer();
        Utils.append_or_escape_url(define, name, "_", "%20");
        buf.append(defineNameHere(define.toString()));
        return buf.toString();
    }

    /**
     * The marker radeox puts after a link to another site: the links of the wiki pages are
     * shown without one.
     */
    public String getExternalImageLink()
    {
        return "";
    }

    /**
     * Get image for external link.
     */
    public String getExternalImageLink(String name, String desc)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<img border='0' src=\"");

        boolean isUrlUrl = false;
        boolean isUrlPath = false;

        isUrlUrl = name.startsWith("http://") ||
            name.startsWith("https://");
        isUrlPath = name.startsWith("/");

        if (!isUrlUrl && !isUrlPath && getDSObjectClassName(name) != null) {
            String handle = name;
            buf.append(getDsObjectGetPrefix());
            Utils.append_or_escape_url(buf, handle, null, "%20");
            if (desc == null) {
                desc = getDSObjectTitle(handle);
            }
        } else if (!isUrlUrl && !isUrlPath) {
            buf.append(makeAttachLink(name, null));
        } else {
            Utils.append_or_escape_text(buf, name);
        }

        buf.append("\"");
        // Without a description the img gets neither a title nor an alt.
        if (desc != null) {
            buf.append(" title=\"");
            Utils.append_or_escape_text(buf, desc);
            buf.append("\"");
            buf.append(" alt=\"");
            Utils.append_or_escape_text(buf, desc);
            buf.append("\"");
        }
        buf.append("/>");
        return buf.toString();
    }


    /**
     * Set up the href attributes for links (whether " or [,
     * and of any interWiki reference, and whether they exist within the db.
     */
    public Document handleWikiLinks(
            Document doc, WikiPageTester wikipagetester,
            boolean iswriter)
        throws JDOMException, DSException {

        // The XPath is fixed, so a compile failure here is rethrown unchecked rather than
        // declared.
        XPath xpath;
        try {
            xpath = XPath.newInstance(
                "//xhtml:a[contains(@class, 'wiki-link')]");
        } catch (JDOMException je) {
            throw new RuntimeException("DSWikiRenderEngine: Invalid XPath", je);
        }
        // Rendered output is XHTML, so its a elements are in the XHTML namespace and need this
        // prefix to match.
        xpath.addNamespace("xhtml", "http://www.w3.org/1999/xhtml");
        List xnodes = xpath.selectNodes(doc);

        DSExistence existWiki = null;
        DSExistence existAtta = null;

        // First pass: collect the names that are neither space links nor object links, so page and
        // attachment existence can each be asked in a single batch call.
        Iterator nodes = xnodes.iterator();
        ArrayList<String> l = new ArrayList(xnodes.size());
        while (nodes.hasNext()) {
            Element a = (Element) nodes.next();
            String href = a.getAttributeValue("href");
            // The anchor is dropped because existence is asked for the page, not the section:
            // "Home#top" is looked up as "Home".
            int i = href.indexOf('#');
            if (i != -1) {
                // strip the HTML anchor
                href = href.substring(0, i);
            }
            String wikiSpace = a.getAttributeValue("space");
            if (wikiSpace != null) {
                // space handled below
                continue;
            } else if (wikipagetester.isDSObject(href)) {
                // DS object links are handled below
                continue;
            } else {
                l.add(href);
            }
        }
        String[] lp = l.toArray(new String[l.size()]);
        // Each DSExistence answers for the names in lp; the second pass asks it only about names
        // that pass the same space and object tests, so every name it asks about is in that list.
        existWiki = wikipagetester.wikiPagesExist(lp);
        existAtta = wikipagetester.wikiAttachmentsExist(lp);

        // Second pass: checks run in a fixed order (space, object, page, attachment, creatable,
        // otherwise error), and the first match decides the link.
        nodes = xnodes.iterator();
        while (nodes.hasNext()) {
            Element a = (Element) nodes.next();
            String href = a.getAttributeValue("href");
            String name = href;
            // HTML anchor including the leading '#'
            String rev = "";
            // For "Home#top", name is "Home" and rev is "#top"; without a '#', rev stays empty, so
            // appending it changes nothing.
            int i = href.indexOf('#');
            if (i != -1) {
                rev = href.substring(i);
                name = href.substring(0, i);
            }

            String wikiSpace = a.getAttributeValue("space");
            if (wikiSpace != null) {
                // The space attribute is removed in every case so it does not reach the output.
                a.removeAttribute("space");
                if (wikipagetester.wikiSpaceExists(wikiSpace)) {
                    // A local space keeps the full original href, anchor included, after that
                    // space's view prefix, and the space name is added as a class.
                    a.setAttribute("href", getViewPrefix(wikiSpace) + href);
                    a.setAttribute("class", (a.getAttributeValue("class") == null ? "" : a.getAttributeValue("class") + " ") + wikiSpace);
                    String text = wikipagetester.getWikiLinkView(wikiSpace, name);
                    if (text != null) {
                        a.setText(text);
                    }
                } else if (wikipagetester.interWikiExists(wikiSpace)) {
                    // An interwiki target gets its URL from the tester, with the anchor added
                    // back.
                    a.setAttribute("href", wikipagetester.getInterWikiViewLink(wikiSpace, name) + rev );
                    a.setAttribute("class", (a.getAttributeValue("class") == null ? "" : a.getAttributeValue("class") + " ") + "inter-wiki " + wikiSpace);
                    String text = wikipagetester.getInterWikiLinkView(wikiSpace, name);
                    if (text != null) {
                        a.setText(text);
                    }
                } else {
                    // Unknown space: the link points to "#".
                    a.setAttribute("href", "#");
                    a.setAttribute("class", a.getAttributeValue("class") == null ? "" : a.getAttributeValue("class") + " " + "wiki-error " + wikiSpace);
                }
            } else if (wikipagetester.isDSObject(name)) {
                // makeDSObjectLink, makeDSObjectContent and makeClass consult the engine's own
                // tester, not the tester passed in to this method.
                String href_ = makeDSObjectLink(name, null);
                a.setAttribute("href", href_ + rev );
                String text = makeDSObjectContent(name, a, null);
                if (text != null) {
                    a.setText(text);
                }

                String elementClass = makeClass(name);
                if (elementClass != null) {
                    a.setAttribute(
                        "class", a.getAttributeValue("class") + " " + elementClass);
                }
            } else if (existWiki.exists(name)) {
                // An existing page gets the tester's view link, plus the original anchor.
                a.setAttribute("href", makePageLink(name, null) + rev );
                String elementClass = makeClass(name);
                if (elementClass != null) {
                    a.setAttribute(
                        "class", a.getAttributeValue("class") + " " + elementClass);
                }
		
            } else if (existAtta.exists(name)) {
                // An existing attachment links under the attachment prefix and is marked with the
                // wiki-attachment class.
                a.setAttribute("href", makeAttachLink(name, null) + rev );
                a.setAttribute("class", a.getAttributeValue("class") + " " + "wiki-attachment");
            } else if (wikipagetester.creatable(name)) {
                // A missing but creatable name points at the create form and gets a trailing "?";
                // writers and non-writers both get the link and differ only by class.
                a.setAttribute("href", makeCreateLink(name) + rev );
                a.addContent("?");
                // For those who can't write to the wiki: just add the
                // question mark link.
                if (iswriter) {
                    a.setAttribute("class", a.getAttributeValue("class") + " " + "wiki-create-link");
                } else {
                    a.setAttribute("class", a.getAttributeValue("class") + " " + "wiki-create-link-no-write-permission");
                }
            } else {
                // Nothing matched: the element is marked as an error, with the object's class when
                // one is known.
                String elementClass = makeClass(name);
                if (elementClass != null) {
                    a.setAttribute(
                        "class", a.getAttributeValue("class") + " " + "wiki-error " + elementClass);
                } else {
                    a.setAttribute("class", a.getAttributeValue("class") + " " + "wiki-error");
                }
                if (a.getName().equals("a")) {
                    /*
                     * This catches the case when we have a wiki link
                     * to a missing wiki page.
                     */
                    a.setName("span");
                }
            }
        }

        return doc;

    }


    /* Messages from tester */
    public String getMessage(String key) {
        // Message lookups are passed unchanged to the tester.
        return this.tester.getMessage(key);
    }
    public String getMessage(String key, String... params) {
        return this.tester.getMessage(key,params);
    }
}
