/*
 * For the object given by {handle}, asks each ObjectPagePluginManager that ConfigMaster holds to
 * build an element for the {socket} path value, keeps the non-null ones, orders them with
 * PagePluginComparator and returns them as children of one plugins root in an XML document. With
 * no matching managers the result is an empty plugins root.
 */
package com.cymelia.docushare.spyglass.resources;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.spyglass.plugins.ObjectPagePluginManager;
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
 * Resource to get all the plugins of an object for a socket.
 */

@BaseRoute("/shadow/object")
@Path("/{handle}/plugins/{socket}")
@Documentation("PluginsResourceDocumentation.xml")
public class ObjectPluginsResource extends BaseObjectResource {

  private final ConfigMaster configMaster;
  private final Provider<PagePluginComparator> pluginComparatorProvider;

  @Inject
  public ObjectPluginsResource(final ConfigMaster configMaster, final Provider<PagePluginComparator> pluginComparatorProvider) {
    this.configMaster = configMaster;
    this.pluginComparatorProvider = pluginComparatorProvider;
  }

  @Get("xml")
  public Representation represent() throws ResourceException {
    Collection<ObjectPagePluginManager> mgrs = this.configMaster.getManagers(ObjectPagePluginManager.class);
    String handle = getHandle();
    final List<ObjectPagePluginManager> socketMgrs = new ArrayList<>();
    // Elements are kept per manager so the sort can work on managers, whose priority and name
    // drive the order, and the matching element can be looked up afterwards.
    final Map<ObjectPagePluginManager, Element> allElements = new HashMap<>();
    String socket = (String) getRequest().getAttributes().get(PluginConstants.SOCKET);
    for (ObjectPagePluginManager mgr : mgrs) {
      // A null element means the manager offers nothing for this object and socket, so it is left
      // out of both the list and the map.
      Element e = mgr.create(handle, socket);
      if (e != null) {
        allElements.put(mgr, e);
        socketMgrs.add(mgr);
      }
    }
    // A fresh comparator comes from the provider on each request; lower sort priority comes first
    // and ties are ordered by name.
    Collections.sort(socketMgrs, this.pluginComparatorProvider.get());
    Element root = new Element(PluginConstants.PLUGINS);
    for (ObjectPagePluginManager mgr : socketMgrs) {
      root.addContent(allElements.get(mgr));
    }
    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
  }
}
