/*
 * Serves the add menu for one parent object and socket, both taken from the request path. Every
 * configured FalconAddManager adds the elements it offers for that handle and socket. The combined
 * list is then ordered and nested into groups by getSorted. A JDOM failure is rethrown as a
 * ResourceException.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.plugins.ActionConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Create the add menu for the current user.
 *
 *
 */
@BaseRoute("/shadow/object")
@Path("/{handle}/falcon/addobject/{socket}")
@Documentation("documentation.xml")
public class AddResource extends BaseAddResource {

    private final ConfigMaster configMaster;

	@Inject
    AddResource(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            String parentHandle = getHandle();
            // The socket is the request attribute named by ActionConstants.SOCKET, filled from the
            // matching path template segment.
            String socket = (String) getRequest().getAttributes().get(ActionConstants.SOCKET);
            List<Element> all = new ArrayList<>();

            Collection<FalconAddManager> mgrs = configMaster.getManagers(FalconAddManager.class);
            for(FalconAddManager curr : mgrs) {
                // A manager may contribute no elements; Collections.sort in getSorted is stable,
                // so the collection order here only survives for items the comparator ranks equal.
                all.addAll(curr.toElement(parentHandle, socket));
            }
            return getSorted(all);
        } catch (JDOMException e) {
            throw new ResourceException(e);
        }
    }

}
