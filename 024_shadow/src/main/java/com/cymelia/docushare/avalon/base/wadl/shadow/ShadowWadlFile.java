/*
 * Returns files stored under "/asset/base.wadl/" for the "/wadl/{filename}" route. The filename
 * taken from the URL is appended to that asset prefix and looked up through ResourceAccess, and
 * the resulting Stuple supplies both the response status and the body.
 */
package com.cymelia.docushare.avalon.base.wadl.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Shadow resource to return files from the shadow WADL directory.
 */
@BaseRoute("/shadow")
@Path("/wadl/{filename}")
@Documentation("ShadowWadlFile.xml")
public class ShadowWadlFile extends ShadowResource {

  private final ResourceAccess resourceAccess;

  @Inject
  public ShadowWadlFile(final ResourceAccess resourceAccess) {
    this.resourceAccess = resourceAccess;
  }

  @Get
  public Representation represent() throws ResourceException {
    String filename = (String) this.getRequest().getAttributes()
      .get("filename");
    // For example "/wadl/common.xsd" looks up "/asset/base.wadl/common.xsd".
    Stuple stuple = resourceAccess.getStuple("/asset/base.wadl/" + filename);
    // A null status leaves the resource's current status as it is.
    if (stuple.status != null) {
      setStatus(stuple.status);
    }
    return stuple.representation;
  }

}
