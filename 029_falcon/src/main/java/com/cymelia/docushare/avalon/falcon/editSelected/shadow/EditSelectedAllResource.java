/*
 * Lists every registered edit-selected plugin, whatever its socket, in one XML document. Each
 * plugin renders itself with a null socket name, and any that returns null is left out; there is
 * no sorting, grouping or validate() filtering, so order follows the collection the config master
 * returns.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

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

/**
 * <p>
 * Lists all possible plugins for Edit Selected.
 * </p>
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/editSelected")
@Documentation("documentation.xml")
public class EditSelectedAllResource extends ShadowResource {

    private final ConfigMaster configMaster;

    @Inject
    EditSelectedAllResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {

        Collection<FalconEditSelected> mgrs = configMaster
                .getManagers(FalconEditSelected.class);

        Element root = new Element(EditSelectedConstants.EDIT_SELECTED);
        for (FalconEditSelected curr : mgrs) {
            Element e = curr.toElement(null);
            if (e != null) {
                root.addContent(e);
            }
        }

        Representation out = createJDOMRepresentation(MediaType.APPLICATION_XML,
                new Document().addContent(root));

        // Called after the body is built, marking the response as varying with the request
        // language.
        responsesVariesByLanguage();
        return out;
    }

}
