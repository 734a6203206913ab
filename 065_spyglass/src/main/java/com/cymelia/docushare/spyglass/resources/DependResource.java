/*
 * Builds one XHTML head element holding the scripts, stylesheets and inlined XHTML fragments that
 * an application's dependency set needs. represent fetches /dependencies/{applicationName}/{id}
 * through shadowAccess and hands its root to doDependencies, which walks asset entries and follows
 * any other entry as a nested dependency set fetched from shadow or spyglass. A single set of
 * source strings, shared for the whole request, keeps each source from being added or followed
 * twice and stops reference cycles. Entries with position "last" collect in a second head element
 * that is appended at the end.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.resource.QueryStringParser;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentationFactory;
import com.cymelia.docushare.spyglass.SpyglassAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.util.HashSet;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/depend/{applicationName}/{id}")
@Documentation("DependDocumentation.xml")
public class DependResource extends ShadowResource {

  private final ShadowAccess shadowAccess;

  private final SpyglassAccess spyglassAccess;

  private final Paths paths;

  private final JDomRepresentationFactory jdomRepresentationFactory;

  private final QueryStringParser queryStringParser;

  private static final String SRC = "src";
  private static final String HREF = "href";
  private static final String TYPE = "type";
  private static final String ASSET = "asset";
  private static final String FILTER = "filter";
  private static final String JSMIN = "jsmin";
  private static final String HEAD = "head";
  private static final String SCRIPT = "script";
  private static final String POSITION = "position";
  private static final String LAST = "last";
  private static final String DATA_URI = "data-uri";
  private static final String DATA_VERSION = "data-version";
  private static final String LINK = "link";
  private static final String REL = "rel";
  private static final String STYLESHEET = "stylesheet";
  /**
   * Namespace given to every generated element, so the output is made of XHTML head, script and
   * link elements.
   */
  private static final String XHTML = "http://www.w3.org/1999/xhtml";
  /**
   * Source prefixes saying which service owns a path. fixupSrc drops the prefix plus one more
   * character, so "shadow:/js/a.js" becomes the shadow command base followed by "js/a.js", while
   * getResource, getDependencies and removeProtocol drop only the prefix and keep "/js/a.js".
   */
  private static final String SHADOW = "shadow:";
  private static final String SPYGLASS = "spyglass:";

  @Inject
  public DependResource(final ShadowAccess shadowAccess,
                        final SpyglassAccess spyglassAccess,
                        final Paths paths,
                        final JDomRepresentationFactory jdomRepresentationFactory,
                        final QueryStringParser queryStringParser) {
    super(new Variant(MediaType.TEXT_HTML));
    setNegotiated(false);
    this.shadowAccess = shadowAccess;
    this.spyglassAccess = spyglassAccess;
    this.paths = paths;
    this.jdomRepresentationFactory = jdomRepresentationFactory;
    this.queryStringParser = queryStringParser;
  }

  @Get
  public Representation represent(final Variant variant) throws ResourceException {
    try {
      String applicationName = (String) getRequest().getAttributes().get("applicationName");
      String dependencyId = (String) getRequest().getAttributes().get("id");
      // For application "docs" and id "main" this is "/dependencies/docs/main"; the same string
      // becomes the src of the jsmin bundle script if the root asks for one.
      String dependenciesSrc = String.format("/dependencies/%s/%s", applicationName, dependencyId);
      Document dependencies = shadowAccess.get(dependenciesSrc);
      // Two buckets: head takes entries in walk order, last takes position="last" entries wherever
      // they appear in the tree.
      Element head = new Element(HEAD, "", XHTML);
      Element last = new Element(HEAD, "", XHTML);
      doDependencies(dependencies.getRootElement(), dependenciesSrc, head, last, new HashSet<String>());
      // Copies of the last entries are appended only after the whole walk, so they follow every
      // head entry, including ones found deep in nested sets.
      head.addContent(last.cloneContent());
      return this.jdomRepresentationFactory.create(MediaType.APPLICATION_XHTML, new Document().addContent(head));
    } catch (IOException e) {
      throw new ResourceException(e);
    }
  }


  /**
   * For all dependencies, you shouldn't need login to view.
   */
  @Override
  protected boolean allowPreloginAccess() {
    return true;
  }

  /**
   * For all scripts and css, add to head. For last scripts, append to the end of head. For xhtml elements split the
   * elements into the correct buckets. If filter is set to jsmin, then all scripts in that bundle will be minimized
   * together.
   */
  private void doDependencies(final Element e, final String dependenciesSrc,
                              final Element head, final Element last,
                              final HashSet<String> included) throws IOException {

    // With filter="jsmin" on this element, one script pointing at the shadow dependencies/script
    // command for this element's path stands in for its JavaScript assets, which the loop then
    // skips without recording them in included; stylesheets, XHTML and nested sets are still
    // handled one by one.
    boolean jsmin = JSMIN.equals(e.getAttributeValue(FILTER));
    if (jsmin) {
      head.addContent(new Element(SCRIPT, "", XHTML)
               .setAttribute(TYPE, MediaType.TEXT_JAVASCRIPT.getName())
               .setAttribute(SRC, String.format("%sdependencies/script?src=%s", paths.getShadowCommandBase(), dependenciesSrc)));
    }

    // Children named asset are files; a child with any other name is taken as a reference to
    // another dependency set.
    for (Element child : JDOMUtil.getElementChildren(e)) {
      if (ASSET.equals(child.getName())) {
        String position = child.getAttributeValue(POSITION);
        // The true flag ignores media-type parameters, so a type like "text/javascript;
        // charset=UTF-8" still counts as JavaScript.
        MediaType childType = MediaType.valueOf(child.getAttributeValue(TYPE));
        if (MediaType.TEXT_JAVASCRIPT.equals(childType, true)) {
          if (!jsmin) {
            String scriptSrc = getScriptSrc(child);
            // Duplicates are judged by the raw src string, so the first occurrence wins and fixes
            // the script's bucket.
            if (!included.contains(scriptSrc)) {
              included.add(scriptSrc);
              if (LAST.equals(position)) {
                last.addContent(getScriptElement(child));
              } else {
                head.addContent(getScriptElement(child));
              }
            }
          }
        } else if (MediaType.TEXT_CSS.equals(childType, true)) {
          String cssRef = child.getAttributeValue(SRC);
          if (!included.contains(cssRef)) {
            included.add(cssRef);
            Element linkElement = new Element(LINK, "", XHTML).
                setAttribute(REL, STYLESHEET).
                setAttribute(TYPE, MediaType.TEXT_CSS.getName()).
                setAttribute(HREF, fixupSrc(cssRef));
            if (LAST.equals(position)) {
              last.addContent(linkElement);
            } else {
              head.addContent(linkElement);
            }
          }
        } else if (MediaType.APPLICATION_XHTML.equals(childType, true)) {
          // XHTML assets are fetched and the children of their root, not the root itself, are
          // copied into the chosen bucket.
          String xhtmlSrc = child.getAttributeValue(SRC);
          if (!included.contains(xhtmlSrc)) {
            included.add(xhtmlSrc);
            if (LAST.equals(position)) {
              last.addContent(getResource(xhtmlSrc).getRootElement().cloneContent());
            } else {
              head.addContent(getResource(xhtmlSrc).getRootElement().cloneContent());
            }
          }
        } else {
          // Any other type stops the whole request; this exception is not caught by the
          // IOException handler in represent.
          throw new IllegalArgumentException(String.format("%s has unknown dependency type %s",
                                                getRequest().getAttributes().get("applicationName"),
                                                childType.toString()));
        }
      } else {
        // The src is recorded before recursing, so a set that refers back to itself or to an
        // ancestor is not fetched again. The nested set is fetched with the request's query
        // attached, and its prefix-free path is what a jsmin bundle at that level points at.
        String src = child.getAttributeValue(SRC);
        if (!included.contains(src)) {
          included.add(src);
          doDependencies(getDependencies(src), removeProtocol(src), head, last, included);
        }
      }
    }
  }

  /**
   * From the dependency element find the script source, which is its src attribute.
   */
  private String getScriptSrc(final Element script) {
    return script.getAttributeValue(SRC);
  }

  /**
   * Construct a script element from the dependency entry to be added to the html.
   */
  private Element getScriptElement(final Element child) {
    Element script = new Element(SCRIPT, "", XHTML).
        setAttribute(TYPE, MediaType.TEXT_JAVASCRIPT.getName()).
        setAttribute(SRC, fixupSrc(child.getAttributeValue(SRC)));

    // data-uri and data-version are copied only when present and non-empty; the src is rewritten
    // through fixupSrc.
    String dataURI = child.getAttributeValue(DATA_URI);
    if (dataURI != null && !dataURI.isEmpty()) {
      script.setAttribute(DATA_URI, dataURI);
    }

    String dataVersion = child.getAttributeValue(DATA_VERSION);
    if (dataVersion != null && !dataVersion.isEmpty()) {
      script.setAttribute(DATA_VERSION, dataVersion);
    }
    return script;
  }

  /**
   * Rewrite fully qualified source to relative uri.
   */
  private String fixupSrc(final String src) {
    // A missing src gives null; any src not starting with shadow: or spyglass: fails with
    // WebSystemException.
    if (src == null) {
      return null;
    } else if (src.startsWith(SHADOW)) {
      return paths.getShadowCommandBase() + src.substring(SHADOW.length() + 1);
    } else if (src.startsWith(SPYGLASS)) {
      return paths.getSpyglassCommandBase() + src.substring(SPYGLASS.length() + 1);
    } else {
      throw new WebSystemException("Must start with shadow: or spyglass: " + src);
    }
  }

  /**
   * Retrieve the dependency resource from shadow or spyglass
   */
  private Document getResource(final String src) {
    // Any src without the shadow: prefix is treated as spyglass: and cut by that prefix's length;
    // unlike getDependencies, no query is added.
    return src.startsWith(SHADOW) ? this.shadowAccess.get(src.substring(SHADOW.length())) : this.spyglassAccess.get(src.substring(SPYGLASS.length()));
  }

  /**
   * Retrieve the dependency element
   */
  private Element getDependencies(final String src) {
    return src.startsWith(SHADOW) ? this.shadowAccess.get(addQuery(src.substring(SHADOW.length()))).getRootElement() : this.spyglassAccess.get(addQuery(src.substring(SPYGLASS.length()))).getRootElement();
  }

  /**
   * Given shadow: or spyglass: remove that protocol
   */
  private String removeProtocol(final String src) {
    return src.startsWith(SHADOW) ? src.substring(SHADOW.length()) : src.substring(SPYGLASS.length());
  }

  /**
   * Add the query string from the request to nested dependency entries. This allows each referenced resource to respond
   * correctly based upon the query.
   */
  private String addQuery(final String src) {
    // With request query "lang=en", src "/dependencies/a/b" becomes "/dependencies/a/b?lang=en";
    // if src already has a "?", the parser picks the separator from the part after it before the
    // query is added. An absent or empty query leaves src unchanged.
    String query = getRequest().getResourceRef().getQuery();
    if (query != null && !query.isEmpty()) {
      int qIndex = src.indexOf("?");
      if (qIndex != -1) {
        return src + queryStringParser.getSeparator(src.substring(qIndex)) + query;
      } else {
        return src + "?" + query;
      }
    } else {
      return src;
    }
  }
}
