/*
 * Serves one XML document that gathers the dependency elements of every registered
 * FalconActionIcon under a single root whose id attribute is "all". On a GET for XML, represent
 * asks the ConfigMaster for all FalconActionIcon managers and clones each element from their
 * getDependencies lists. It appends the clones to the root in manager order and wraps the root in
 * a new JDOM Document.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.application.dependency.DependencyConstants;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;
import java.util.List;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/dependencies/actionicons")
@Documentation("ActionIcons.xml")
public class ActionDependencyResource extends ShadowResource {

    private final ConfigMaster configMaster;

    @Inject
    ActionDependencyResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }


    @Get("xml")
    public Representation represent() throws ResourceException {
        Collection<FalconActionIcon> mgrs = configMaster.getManagers(FalconActionIcon.class);
        Element root = new Element(DependencyConstants.DEPENDENCIES);
        root.setAttribute(DependencyConstants.ID, "all");
        for (FalconActionIcon curr : mgrs) {
            curr.getName();
            List<Element> dependencies = curr.getDependencies();
            for (Element e : dependencies) {
                // The element is cloned because JDOM lets an element have only one parent. Adding
                // the manager's own instance could fail if it is already attached, and the clone
                // leaves the manager's list unchanged.
                root.addContent((Content)Element.class.cast(e.clone()));
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
}
