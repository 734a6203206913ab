/*
 * Serves the icon descriptions of all add managers combined under one ADD_MENU root. The GET
 * handler delegates to the ShadowGenerationCacheableResource superclass, and
 * getCacheableRepresentation builds the document. The response's modification date is set to
 * ConfigMaster's modification date, not to the time the document was built.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.plugins.AddConstants;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;

import java.util.Collection;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Compile all of the various add icons. Use an HTTP GET request to serve the list of add icons.
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/icons/addobject")
@Documentation("documentation.xml")
public class IconsResource extends ShadowGenerationCacheableResource {

    private final ConfigMaster configMaster;

    @Inject
    IconsResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Override
    @Get
    public Representation represent(Variant variant) throws ResourceException {
        return super.represent(variant);
    }

    public Representation getCacheableRepresentation(Variant variant) throws ResourceException {
        Element root = new Element(AddConstants.ADD_MENU);
        // Managers are read fresh from ConfigMaster on each build.
        Collection<FalconAddManager> mgrs = configMaster.getManagers(FalconAddManager.class);
        for(FalconAddManager curr : mgrs) {
             // Each manager's icon elements are appended in manager iteration order; an empty set
             // adds nothing.
             root.addContent(curr.describeIcon());
        }
        Representation out = createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
        // The date comes from configuration, so two documents built from the same configuration
        // carry the same modification date.
        out.setModificationDate(getLastModified());
        return out;
    }

    /**
     * Subclasses can override this to report a different modification date for the icon document.
     */
    protected Date getLastModified() {
        return configMaster.getModificationDate();
    }

}
