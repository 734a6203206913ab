/*
 * Serves descriptions of every registered FalconActionIcon as an XML actions list, independent of
 * any object. With a non-empty socket path variable, each icon is described for that socket and
 * receives the validate query parameter as a flag. Otherwise the socket-free describe is used.
 * Null descriptions are skipped, and the response is marked as varying by language.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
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
@Paths(paths={@Path("/falcon/actionicons"),@Path("/falcon/actionicons/{socket}")})
@Documentation("ActionIcons.xml")
public class AllActionsResource extends ShadowResource {

    private final ConfigMaster configMaster;

    @Inject
    AllActionsResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Collection<FalconActionIcon> mgrs = configMaster.getManagers(FalconActionIcon.class);
        String socket = (String)getRequest().getAttributes().get("socket");
        // Boolean.valueOf yields false for a missing parameter, so validation stays off unless
        // validate is "true" in any letter case.
        boolean wantValidation = Boolean.valueOf(getQueryParameter("validate"));
        Element root = new Element(ActionConstants.ACTIONS);
        for (FalconActionIcon curr : mgrs) {
            // An empty socket segment is handled the same as no socket at all.
            Element e = (socket != null && !socket.isEmpty()) ? curr.describe(socket, wantValidation) : curr.describe();
            if (e != null) {
                root.addContent(e);
            }
        }
        Representation r = createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
        responsesVariesByLanguage();
        return r;
    }
}
