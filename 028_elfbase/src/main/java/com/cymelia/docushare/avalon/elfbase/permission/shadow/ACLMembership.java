/*
 * Answers a GET with the handles of the ACLs that grant the given capability and include the given
 * user, as an XML list of object elements. The user path segment is normalized, passed with the
 * capability to ObjectOperations.getACLs, and each returned handle becomes one object element
 * under the objects root.
 */
package com.cymelia.docushare.avalon.elfbase.permission.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.object.BaseObjectResource;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Get all of the ACL's for a specific operation/capability which include the specified user.
 */
@BaseRoute("/shadow/object")
@Path("/{userHandle}/elf/acl/{permissionCapability}")
@Documentation("documentation.xml")
public class ACLMembership extends BaseObjectResource {
    private final ObjectOperations objectOperations;

    @Inject
    public ACLMembership(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        String permissionCapability = (String) getRequest().getAttributes().get("permissionCapability");
        String userHandle = (String) getRequest().getAttributes().get("userHandle");

        /*
         * Normalize the userHandle: "currentuser" means the current user (null).
         */
        String theUser = "currentuser".equalsIgnoreCase(userHandle) ? null : userHandle;

        // A null user stands for the current user, so a request for 'CurrentUser' in any letter
        // case asks about the caller.
        List<String> handles = objectOperations.getACLs(theUser, permissionCapability);
        Element root = new Element(ShadowConstants.OBJECTS);
        for (String currHandle : handles) {
            // Only the handle attribute is written; an empty list yields an empty objects element
            // rather than an error.
            Element object = new Element(ShadowConstants.OBJECT).setAttribute(ShadowConstants.HANDLE, currHandle);
            root.addContent(object);
        }

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }
}
