/*
 * Serves /shadow/object/{handle}/falcon/queues/{socket} by asking every configured QueueManager to
 * describe its queue for the object handle and socket in the URL. Each manager decides on its own
 * whether to contribute: one that returns null is skipped. Returned elements are gathered in
 * collection order under a single <queues> root. The managers are read from ConfigMaster on each
 * request, so configuration changes show up without rebuilding the resource.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/queues/{socket}")
@Documentation("documentation.xml")
public class AllQueuesResource extends BaseObjectResource {

  private final ConfigMaster configMaster;

  @Inject
  AllQueuesResource(ConfigMaster configMaster) {
    this.configMaster = configMaster;
  }

  /**
   * Generates a list of queue elements from all configured queue managers for the object. Managers that
   * return no element are left out.
   */

  @Get("xml")
  public Representation represent() throws ResourceException {
    Collection<QueueManager> mgrs = configMaster.getManagers(QueueManager.class);
    // The socket value comes from the {socket} segment of the route and is passed unchanged to
    // each manager.
    String socket = (String) getRequest().getAttributes().get(QueueConstants.SOCKET);

    Element root = new Element(QueueConstants.QUEUES);
    for (QueueManager m : mgrs) {
      // For managers built on BaseQueueManagerImpl, this two-argument form delegates with
      // checkSocket set to true.
      Element e = m.toElement(getHandle(), socket);
      if (e != null) {
        root.addContent(e);
      }
    }
    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
  }
}
