/*
 * Serves one XML document of icon descriptions gathered from every registered edit-selected
 * plugin, skipping any whose describeIcon returns null. The GET handler delegates to the cacheable
 * base class, and getCacheableRepresentation builds the body. The body's modification date is the
 * configuration's modification date, taken through getLastModified.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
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
 * Icons registered for use with Edit Selected
 */
@BaseRoute("/shadow")
@Path("/falcon/icons/editSelected")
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
        // Overridden only to carry the GET annotation; the work is left to the superclass.
        return super.represent(variant);
    }

    public Representation getCacheableRepresentation(Variant variant) throws ResourceException {
        Collection<FalconEditSelected> mgrs = configMaster.getManagers(FalconEditSelected.class);

        Element root = new Element(EditSelectedConstants.EDIT_SELECTED);
        for (FalconEditSelected curr : mgrs) {
            Element e = curr.describeIcon();
            if (e != null) {
                root.addContent(e);
            }
        }

        Representation out = createJDOMRepresentation(MediaType.APPLICATION_XML,
                new Document().addContent(root));
        out.setModificationDate(getLastModified());
        return out;
    }

    /**
     * Reports the configuration's modification date as this resource's; the same value stamps the
     * generated body.
     */
    protected Date getLastModified() {
        return configMaster.getModificationDate();
    }
}
