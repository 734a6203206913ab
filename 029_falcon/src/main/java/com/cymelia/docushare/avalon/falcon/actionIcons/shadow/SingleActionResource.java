/*
 * Answers an XML GET on /shadow/falcon/action/{actionName} by scanning every FalconActionIcon
 * manager known to the config master and collecting the non-instance description of each one whose
 * name matches. The matches are wrapped under one actions root and returned as the response
 * document.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/action/{actionName}")
@Documentation("ActionIcons.xml")
public class SingleActionResource extends ShadowResource {
    private final ConfigMaster configMaster;

    @Inject
    SingleActionResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Collection<FalconActionIcon> mgrs = configMaster.getManagers(FalconActionIcon.class);
        // The name comes from the route template; if no manager matches, the reply is an empty
        // actions element.
        String actionName = (String) getRequest().getAttributes().get("actionName");

        Element root = new Element(ActionConstants.ACTIONS);
        // Names are not assumed unique, so each manager with this name adds its own action.
        for (FalconActionIcon curr : mgrs) {
            String currName = curr.getName();
            if (actionName.equals(currName)) {
                // In SimpleActionIcon this overload runs no validation and marks the action
                // enabled="false".
                Element e = curr.describe();
                if (e != null) {
                    root.addContent(e);
                }
            }
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }
}
