/*
 * Serves an XML list of licensed components at /about/licensed-components under the /shadow base
 * route. For each LicensedComponentManager in the ConfigMaster, it fetches the descriptor at the
 * manager's URI through ShadowAccess, copies the descriptor's root element and appends it under a
 * licensed-components root. Before appending, a logo source in shadow-protocol form is rewritten
 * against the command base. The cacheable parent resource drives generation: represent delegates
 * to it, and getCacheableRepresentation builds the document.
 */
package com.cymelia.docushare.avalon.elfbase.admin;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URI;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;

@Documentation("documentation.xml")
@Path("/about/licensed-components")
@BaseRoute("/shadow")
public class ShadowLicensedComponentsResource extends ShadowGenerationCacheableResource {
  private final Paths paths;
  private final static String LICENSED_COMPONENTS = "licensed-components";
  private final ShadowAccess shadowAccess;
  private final ConfigMaster configMaster;

  @Inject
  ShadowLicensedComponentsResource(ConfigMaster configMaster, ShadowAccess shadowAccess, Paths paths) {
    this.paths = paths;
    this.shadowAccess = shadowAccess;
    this.configMaster = configMaster;
  }

  /**
   * Get this resource's representation.
   *
   * @return returns a Representation object.
   */
  @Get("xml")
  @Override
  public Representation represent(Variant v) {
    return super.represent(v);
  }

  /**
   * Generate the representation.
   *
   * @return returns a Representation object.
   */
  @Override
  protected Representation getCacheableRepresentation() {
    Element root = new Element(LICENSED_COMPONENTS);
    for (LicensedComponentManager manager : configMaster.getManagers(LicensedComponentManager.class)) {
      URI uri = manager.getDescriptorURI();
      // The clone detaches the root from the fetched document, since JDOM refuses to add an
      // element that already has a parent.
      Element component = (Element) shadowAccess.get(uri.toString()).getRootElement().clone();
      root.addContent(processProtocols(component));
    }
    final Representation rep = createJDOMRepresentation(MediaType.APPLICATION_XML, root);
    // The representation's modification date follows the ShadowAccess cache expiration date.
    rep.setModificationDate(shadowAccess.getCacheStatus().getExpirationDate());
    return rep;
  }

  private Element processProtocols(Element element) {
    String shadowProtocol = paths.getShadowProtocol();
    String base = paths.getShadowCommandBase();
    String src = JDOMUtil.ref(element, "logo/@src", (String) null);
    if (src != null && src.startsWith(shadowProtocol)) {
      // Drops the protocol plus one separator character: with protocol "abc" and src
      // "abc:img/logo.png", substring(4) leaves "img/logo.png", so the result is base +
      // "img/logo.png".
      JDOMUtil.setvalue(element, "logo/@src", base + src.substring(shadowProtocol.length() + 1));
    }
    return element;
  }
}
