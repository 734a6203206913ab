/*
 * Lists the configured CanDoManager instances as XML under /shadow/falcon/canDo, or returns a
 * single one under /shadow/falcon/canDo/{name}. The managers come from ConfigMaster on every
 * request. Without a name, each manager's element is appended in collection order under a <canDos>
 * root. With a name, the first manager whose id equals the name is returned on its own, without
 * the <canDos> wrapper. A name that matches no manager ends the request with an exception.
 */
package com.cymelia.docushare.avalon.falcon.plugins.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.spyglass.plugins.CanDoManager;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Paths(paths = { @Path("/falcon/canDo"), @Path("/falcon/canDo/{name}") })
@Documentation("documentation.xml")
public class CanDoResource extends ShadowResource {

  private final ConfigMaster configMaster;

  private static final String CANDOS = "canDos";

  @Inject
  public CanDoResource(ConfigMaster configMaster) {
    this.configMaster = configMaster;
  }

  @Get("xml")
  public Representation represent() throws ResourceException {
    // The "name" attribute is set only when the request matched the {name} route; on the plain
    // /falcon/canDo path it is null.
    String name = (String) getRequest().getAttributes().get("name");
    Collection<CanDoManager> mgrs = configMaster.getManagers(CanDoManager.class);
    if (name == null) {
      Element root = new Element(CANDOS);
      for (CanDoManager currMgr : mgrs) {
        root.addContent(currMgr.toElement());
      }
      return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }
    for (CanDoManager currMgr : mgrs) {
      // The comparison is exact and case-sensitive, and the first match in collection order wins.
      if (name.equals(currMgr.getId())) {
        return createJDOMRepresentation(MediaType.APPLICATION_XML, currMgr.toElement());
      }
    }
    // Reached only when no manager id equals the requested name.
    throw new IllegalArgumentException("Unknown canDo " + name);
  }


}
