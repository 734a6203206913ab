package com.cymelia.docushare.avalon.debug.configs.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Returns an empty list of managers.
 *
 * For the <code>/configs/</code> path without a manager, this resource returns an XML result
 * of:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;managers managerClass=""/&gt;
 * </pre>
 *
 */
@BaseRoute("/shadow")
@Paths(paths =
{
    @Path("/configs/")
})
@Documentation("ConfigsResource.xml")
public class NoConfigsResource extends ShadowResource
{

    private static final String MANAGERS = "managers";
    private static final String MANAGER_CLASS = "managerClass";

    /**
     * Constructor.
     */
    @Inject
    public NoConfigsResource()
    {
    }

    /**
     * Retrieve the root element.
     *
     * Returns an empty managers element.
     */
    @Get("xml")
    public Representation represent()
            throws ResourceException, IllegalArgumentException
    {
        // The empty managerClass attribute sets this answer apart from ConfigsResource, which
        // always reports a class name there, even for "*".
        Element root = new Element(MANAGERS).setAttribute(MANAGER_CLASS, "");
        // The root element is passed directly here rather than being wrapped in a Document as
        // ConfigsResource does.
        return createJDOMRepresentation(MediaType.APPLICATION_XML, root);
    }
}
