package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.plugins.CSSIcons;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;

import java.util.Date;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

/**
 * The action css resource.
 */
@BaseRoute("/shadow")
@Path("/css/action/{themeBase}")
@PathParameters(parameters = {
    @PathParameter(name = "themeBase", type = Variable.TYPE_URI_PATH)
})
public class ActionCSSResource extends ShadowGenerationCacheableResource {

  /**
   * Source of the action css.
   */
  private final CSSIcons cssIcons;

  /**
   * Create the resource serving the action css.
   *
   * @param cssIcons cache of the icons
   */
  @Inject
  public ActionCSSResource(final CSSIcons cssIcons) {
    // The single variant is text/css, so responses are always served as CSS regardless of what the
    // client asks for.
    super(new Variant(MediaType.TEXT_CSS));
    this.cssIcons = cssIcons;
    // Negotiation is off, so the one variant above is used without matching it against the Accept
    // header.
    setNegotiated(false);
  }

  @Override
  @Get("xml")
  public Representation represent(final Variant variant) throws ResourceException {
    // Delegates to the cacheable base class so conditional requests can be answered from
    // getLastModified before the CSS is generated.
    return super.represent(variant);
  }

  /**
   * Provide a cacheable representation of the css.
   *
   * @param variant required by restlet
   * @return css representation for the requested theme base
   * @throws ResourceException During generation something went wrong
   */
  @Override
  protected Representation getCacheableRepresentation(final Variant variant) throws ResourceException {
    // The themeBase path segment is passed through as given; getCSS decides what an unknown theme
    // produces.
    String themeBase = (String) getRequest().getAttributes().get("themeBase");
    final String css = this.cssIcons.getCSS(themeBase);
    return new StringRepresentation(css, MediaType.TEXT_CSS);
  }

  /**
   * We lazily cache the action css depending on icon themes being added.
   *
   * @return modification date of the action css
   */
  @Override
  protected Date getLastModified() {
    // The returned date drives the cache validation, so it must change whenever the icon set
    // behind getCSS changes, or clients keep stale CSS.
    return this.cssIcons.getModificationDate();
  }

}
