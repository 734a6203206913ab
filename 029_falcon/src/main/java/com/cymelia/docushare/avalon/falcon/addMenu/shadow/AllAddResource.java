package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.plugins.AddConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Return all valid Menu items.
 *
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/addobject/all")
@Documentation("documentation.xml")
public class AllAddResource extends BaseAddResource {

    private final ConfigMaster configMaster;

    @Inject
    AllAddResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            List<Element> all = new ArrayList<>();
            // A missing, empty or "true" value gives the grouped, sorted output. Any other value,
            // such as "false" or "no", returns the items flat in manager order.
            String grouped = getQueryParameter("grouped");
            Collection<FalconAddManager> mgrs = configMaster.getManagers(FalconAddManager.class);
            for (FalconAddManager curr : mgrs) {
                all.addAll(curr.toElement("all"));
            }
            // Group and item labels are localized, so the response is marked as varying by
            // language before either branch builds it.
            responsesVariesByLanguage();
            if (grouped == null || grouped.isEmpty()
                    || Boolean.parseBoolean(grouped)) { // default to grouped
                return getSorted(all);
            }
            return getUnsorted(all);
        } catch (JDOMException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Construct a representation object for the specified list of group
     * add items, without actually assigning each item to a group.
     *
     * @param all all add items to be displayed
     * @return a representation object for the list of items
     * @throws JDOMException
     */
    protected Representation getUnsorted(List<Element> all)
        throws JDOMException {
        Element root = new Element(AddConstants.ADD_MENU);
        // Items are added as direct children of the root in collection order, with no group
        // elements.
        root.addContent(all);
        return createJDOMRepresentation(MediaType.APPLICATION_XML,
            new Document().addContent(root));
    }

}
