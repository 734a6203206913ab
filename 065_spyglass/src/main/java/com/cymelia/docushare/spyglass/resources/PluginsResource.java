/*
 * Lists the plugins offered for the {socket} path value across every PagePluginManager that
 * ConfigMaster holds, in PagePluginComparator order, as children of one plugins root in an XML
 * document. Managers that build no element are left out, so a socket no one serves yields an empty
 * root.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.spyglass.plugins.PagePluginManager;
import com.cymelia.docushare.spyglass.plugins.PluginConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Resource to get all the plugins for a socket.
 */

@BaseRoute("/shadow")
@Path("/plugins/{socket}")
@Documentation("PluginsResourceDocumentation.xml")
public class PluginsResource extends ShadowResource {

  private final ConfigMaster configMaster;
  private final Provider<PagePluginComparator> pluginComparatorProvider;

  @Inject
  public PluginsResource(final ConfigMaster configMaster, final Provider<PagePluginComparator> pluginComparatorProvider) {
    this.configMaster = configMaster;
    this.pluginComparatorProvider = pluginComparatorProvider;
  }

  @Get("xml")
  public Representation represent() throws ResourceException {
    // The showEnabled request parameter defaults to false when absent and is handed unchanged to
    // every manager's create call.
    boolean showEnabled = getBooleanParameter("showEnabled", false);
    Collection<PagePluginManager> mgrs = this.configMaster.getManagers(PagePluginManager.class);
    final List<PagePluginManager> socketMgrs = new ArrayList<>();
    // The map lets the sorted manager list be turned back into the elements each manager built.
    final Map<PagePluginManager, Element> allElements = new HashMap<>();
    String socket = (String) getRequest().getAttributes().get(PluginConstants.SOCKET);
    for (PagePluginManager mgr : mgrs) {
      // Null from create drops that manager for this socket.
      Element e = mgr.create(socket, showEnabled);
      if (e != null) {
        allElements.put(mgr, e);
        socketMgrs.add(mgr);
      }
    }
    // Sorting by lower sort priority first, then by locale-collated name, sets the order of
    // children under the root.
    Collections.sort(socketMgrs, this.pluginComparatorProvider.get());
    Element root = new Element(PluginConstants.PLUGINS);
    for (PagePluginManager mgr : socketMgrs) {
      root.addContent(allElements.get(mgr));
    }
    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
  }
}
