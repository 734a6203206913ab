/*
 * Serves /shadow/canDoPermissions as XML over the flag held by the injected SpecificPermissions.
 * GET wraps the flag as <canDo><specificPermissions>true</specificPermissions></canDo>. POST reads
 * the same element from a validated request body, stores it, and then answers with the GET view.
 * SpecificPermissions is a singleton, so a value posted here is what later GET requests, and any
 * other holder of that object, will see.
 */
package com.cymelia.docushare.avalon.falcon.plugins.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/canDoPermissions")
@Documentation("documentation.xml")
public class CanDoPermissionsResource extends ShadowResource {

  private final SpecificPermissions specificPermissions;

  @Inject
  public CanDoPermissionsResource(SpecificPermissions specificPermissions) {
    this.specificPermissions = specificPermissions;
  }

  @Get("xml")
  public Representation represent() throws ResourceException {
      return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(new Element("canDo").addContent(getSpecificPermissionsElement())));
  }

  @Post("xml")
  public Representation acceptRepresentation(Representation entity) throws ResourceException {
    Document inDoc = getValidatedEntityAsDocument(entity);
    // Boolean.valueOf is true only for "true", ignoring case. A missing element takes the "false"
    // default, and text such as "yes" or "1" also stores false.
    specificPermissions.setUseSpecificPermissions(Boolean.valueOf(JDOMUtil.ref(inDoc, "/canDo/specificPermissions", "false")));
    // Re-reads the flag after storing it, so the reply shows the value actually saved.
    return represent();
  }

  private Element getSpecificPermissionsElement() {
    // Writes the flag as the literal text "true" or "false", the same form the POST handler parses
    // back.
    return new Element("specificPermissions").addContent(Boolean.toString(specificPermissions.getUseSpecificPermissions()));
  }

}
