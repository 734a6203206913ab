/*
 * Serves GET /shadow/falcon/events/user/options as an eventOptions XML document with one option
 * child per EventOptionManager registered with the ConfigMaster, in the order the collection
 * yields them. Each request rebuilds the document, so changes to the managers show on the next
 * request.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/events/user/options")
@Documentation("documentation.xml")
public class EventOptionsResource extends ShadowResource
{
  protected static final String EVENT_OPTIONS = "eventOptions";
  private final ConfigMaster configMaster;

  @Inject
  public EventOptionsResource(ConfigMaster configMaster)
  {
    this.configMaster = configMaster;
  }

  @Get("xml")
  public Representation represent() throws ResourceException
  {
    Element root = new Element(EVENT_OPTIONS);
    Collection<EventOptionManager> mgrs = this.configMaster.getManagers(EventOptionManager.class);
    // A null collection yields an empty eventOptions element rather than an error.
    if (mgrs != null)
      for (EventOptionManager e : mgrs)
        root.addContent(e.create());
    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
  }
}
