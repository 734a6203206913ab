/*
 * Serves /shadow/object/{handle}/falcon/queueEntry by choosing a QueueEntryManager from the class
 * type of the entry's routing template. First it searches for the entry's QueueEntry
 * routingTemplate property and takes the handle from the first result group. It then asks
 * ElfObject for that object's class type. The configured managers from ConfigMaster are scanned in
 * order, and the first whose getClassType equals that value renders the whole response. When none
 * matches, including when no class type was found, the reply is a bare <queueEntry> carrying only
 * the class type.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/queueEntry")
@Documentation("documentation.xml")
public class QueueEntryResource extends BaseObjectResource {

  private final ConfigMaster configMaster;
  private final ElfObject elfObject;
  private final ShadowAccess shadowAccess;

  @Inject
  QueueEntryResource(ConfigMaster configMaster, ElfObject elfObject, ShadowAccess shadowAccess) {
    this.configMaster = configMaster;
    this.elfObject = elfObject;
    this.shadowAccess = shadowAccess;
  }

  /**
   * Describes the queue entry using the queue entry manager configured for the class type of its
   * routing template.
   */

  @Get("xml")
  public Representation represent() throws ResourceException {
    // usePrefixes=false is passed in the search query so the result uses the full property element
    // name read back on the next line.
    Document queueEntry = shadowAccess.get(String.format("/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.falcon.QueueEntry/routingTemplate/query", getHandle()));
    // Takes the routingTemplate text from the first objects group of the search result and
    // resolves its class type.
    String classType = elfObject.getClassType(JDOMUtil.ref(queueEntry, "/found/objects[1]/object/com.cymelia.xcm.falcon.QueueEntry/routingTemplate", null));


    Collection<QueueEntryManager> mgrs = configMaster.getManagers(QueueEntryManager.class);
    for (QueueEntryManager m : mgrs) {
      // A null class type matches no manager and falls through to the minimal-info reply.
      if (classType != null && classType.equals(m.getClassType())) {
        // The first matching manager wins, and its element becomes the document root as returned.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(m.toElement(getHandle())));
      }
    }

    // if no configured QueueEntryManager, take a best shot at provide minimum info
    Element root = new Element(QueueConstants.QUEUE_ENTRY).addContent(new Element(QueueConstants.CLASSTYPE).addContent(classType));
    // The fallback carries only the class type found, and no taskCompletion or onView links.
    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
  }

}
