package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;

/**
 * <p>
 * This resource is used to list the {@link FalconEditSelected } plugins of a socket. For
 * validation against a single plugin, see {@link EditSelectedValid }.
 * </p>
 */
@BaseRoute("/shadow")
@Path("/falcon/editSelected/{socket}")
@Documentation("documentation.xml")
public class EditSelectedResource extends BaseEditSelectedResource {

    @Override
    protected String getSocketName() {
        // Taken from the {socket} path variable in the route.
        return (String) getRequest().getAttributes().get("socket");
    }

    @Override
    protected String getActionName() {
        // Always null, so the base class lists every plugin on the socket instead of a single one.
        return null;
    }

}
