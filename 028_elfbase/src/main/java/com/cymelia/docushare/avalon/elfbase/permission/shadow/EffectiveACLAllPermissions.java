/*
 * Answers a GET with the calling user's effective permissions on an object. The user comes from
 * UserHandleProvider rather than the path, and is compared with the object's owner found by
 * search. An owner receives the ownerPermissions document for their handle as is; anyone else
 * receives an effectiveACL root built from the first object's EffectivePermission children in the
 * full permission set, with one element per name.
 */
package com.cymelia.docushare.avalon.elfbase.permission.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/elf/ACL/permissions/effectiveACL")
@Documentation("documentation.xml")
public class EffectiveACLAllPermissions extends BaseObjectResource {

    private final ShadowAccess shadowAccess;
    private final UserHandleProvider userHandleProvider;
    
    @Inject
    public EffectiveACLAllPermissions(ShadowAccess shadowAccess, UserHandleProvider userHandleProvider) {
        this.shadowAccess = shadowAccess;
        this.userHandleProvider = userHandleProvider;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            String objHandle = (String) getRequest().getAttributes().get("handle");
            // Every request to this route asks about the current user; there is no user path
            // segment.
            String userHandle = userHandleProvider.get();

            // check user is object owner
            String ownerQueryResource = String.format("/elf/search?query=/object/%s/elf/owner/query", objHandle);

            Document objOwnerResource = shadowAccess.get(ownerQueryResource);

            boolean bUserIsObjectOwner = false;
            // A null or empty owner handle skips the comparison, so the user is handled as a
            // non-owner.
            String ownerHandle = JDOMUtil.ref(objOwnerResource, "/found/objects[1]/object/@handle", null);
            if ((ownerHandle != null) && !ownerHandle.isEmpty()) {

                if (ownerHandle.equals(userHandle)) {
                    bUserIsObjectOwner = true;
                }
            }
            if (bUserIsObjectOwner) {
                // Because the handles are equal here, the owner's handle and the user's handle
                // address the same resource.
                String allPermissionsResourceStr = String.format("/object/%s/elf/ownerPermissions", userHandle);
                Document allPermissionsResource = shadowAccess.get(allPermissionsResourceStr);

                return createJDOMRepresentation(MediaType.APPLICATION_XML, allPermissionsResource);
            }

            // user is not object owner, collect the effective permissions
            String pSetResource = String.format("/object/%s/elf/ACL/allPermissions", objHandle);

            Document permissionSetResource = shadowAccess.get(pSetResource);
            List<Element> permissionList = JDOMUtil.selectElements(permissionSetResource.getRootElement(),
                    "/found/objects[1]/object/EffectivePermission/*");
            Element root = new Element("effectiveACL");
            Document doc = new Document(root);
            for (Element permission : permissionList) {
                permission.getValue();
                String pName = permission.getName();
                // A name already present under the root is found by this relative XPath and not
                // copied again, so duplicates keep their first occurrence; Read, Write, Read
                // yields Read and Write. Clones are added so the elements stay in the fetched
                // document.
                Object e = XPath.selectSingleNode(doc.getRootElement(), pName);
                if (e == null) {
                    doc.getRootElement().addContent(Element.class.cast(permission.clone()));
                }
            }
            return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);

        } catch (JDOMException e) {
            // Only JDOMException is wrapped into a ResourceException; other failures propagate
            // unchanged.
            throw new ResourceException(e);

        }
    }

}
