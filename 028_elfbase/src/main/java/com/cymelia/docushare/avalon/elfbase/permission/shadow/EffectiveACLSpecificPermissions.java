/*
 * Answers a GET with an object's effective permissions limited to a list of permissions named in
 * the path. The list segment is placed into a search query as is, and the children of the first
 * found object's EffectivePermission are copied into an effectiveACL root, one element per name.
 * No owner check is made here.
 */
package com.cymelia.docushare.avalon.elfbase.permission.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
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
@Path("/{handle}/elf/ACL/permissions/{permissionList}")
@Documentation("documentation.xml")
public class EffectiveACLSpecificPermissions extends BaseObjectResource {

    private final ShadowAccess shadowAccess;
    
    @Inject
    public EffectiveACLSpecificPermissions(ShadowAccess shadowAccess) {
        this.shadowAccess = shadowAccess;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            String objHandle = (String) getRequest().getAttributes().get("handle");
            String permissionListAsCommaSeparatedString = (String) getRequest().getAttributes().get("permissionList");
            // The permissionList segment is inserted unparsed, so its comma-separated form is
            // passed on to the search as received.
            Document permissionSetResource = shadowAccess.get(String.format("/elf/search?query=/object/%s/elf/ACL/permissionList/%s/query", objHandle, permissionListAsCommaSeparatedString));
            
            List<Element> permissionList = JDOMUtil.selectElements(permissionSetResource.getRootElement(),
                    "/found/objects[1]/object/EffectivePermission/*");
            Element root = new Element("effectiveACL");
            Document doc = new Document(root);
            for (Element permission : permissionList) {
                String pName = permission.getName();
                // The first element of each name is kept; later elements with the same name are
                // skipped, so A, B, A gives A and B.
                Object e = XPath.selectSingleNode(doc.getRootElement(), pName);
                if (e == null) {
                    doc.getRootElement().addContent(Element.class.cast(permission.clone()));
                }
            }
            return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);

        } catch (JDOMException e) {
            // Only JDOMException is wrapped; other failures from the shadow call propagate.
            throw new ResourceException(e);

        }
    }

}
