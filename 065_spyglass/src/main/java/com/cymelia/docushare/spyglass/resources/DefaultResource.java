/*
 * Each handler, whatever the method, throws PageNotFound carrying the requested path, so a request
 * that lands here never gets a body from this class.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.PageNotFound;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;

public class DefaultResource extends ShadowResource {

  /**
   * Fallback resource that answers every request with page not found.
   */
  @Inject
  public DefaultResource() {
    // Negotiation is switched off and HTML is the one variant listed for this resource.
    setNegotiated(false);
    getVariants().add(new Variant(MediaType.TEXT_HTML));
  }

  /**
   * Both GET handlers, plain and xml, throw the same PageNotFound, so the outcome does not depend
   * on which one Restlet picks.
   */
  @Get
  public Representation represent(final Variant variant) throws ResourceException {
    throw new PageNotFound(getRequest().getResourceRef().getPath());
  }

  @Get("xml")
  public Representation represent() throws ResourceException {
    throw new PageNotFound(getRequest().getResourceRef().getPath());
  }

  /**
   * POST, PUT and DELETE also ignore any entity and fail with the path of the request.
   */
  @Post("xml")
  public Representation acceptRepresentation(final Representation entity) throws ResourceException {
    throw new PageNotFound(getRequest().getResourceRef().getPath());
  }

  @Put("xml")
  public Representation storeRepresentation(final Representation entity) throws ResourceException {
    throw new PageNotFound(getRequest().getResourceRef().getPath());
  }

  @Delete("xml")
  public Representation removeRepresentations() throws ResourceException {
    throw new PageNotFound(getRequest().getResourceRef().getPath());
  }

}
