/*
 * Serves the icon description of every registered FalconActionIcon as an XML actions list, through
 * a cacheable resource base class. The GET handler only delegates to the superclass.
 * getCacheableRepresentation builds the list, skipping icons whose describeIcon returns null, and
 * stamps it with the ConfigMaster's modification date.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.plugins.ActionConstants;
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

@BaseRoute("/shadow")
@Path("/falcon/icons/actionicons")
@Documentation("ActionIcons.xml")
public class IconsResource extends ShadowGenerationCacheableResource {

    private final ConfigMaster configMaster;

    @Inject
    IconsResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get
    @Override
    public Representation represent(Variant variant) throws ResourceException {
        return super.represent(variant);
    }


    public Representation getCacheableRepresentation(Variant variant) throws ResourceException {
        Collection<FalconActionIcon> mgrs = configMaster.getManagers(FalconActionIcon.class);
        Element root = new Element(ActionConstants.ACTIONS);
        for (FalconActionIcon curr : mgrs) {
            Element e = curr.describeIcon();
            if (e != null) {
                root.addContent(e);
            }
        }
        Representation rep = createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
        // The modification date comes from the configuration rather than from the build time. The
        // representation's date therefore changes only when the configuration's date does.
        rep.setModificationDate(getLastModified());
        return rep;
    }


    /**
     * getLastModified reports the same configuration date that is stamped on each built
     * representation.
     */
    protected Date getLastModified() {
        return configMaster.getModificationDate();
    }
}
