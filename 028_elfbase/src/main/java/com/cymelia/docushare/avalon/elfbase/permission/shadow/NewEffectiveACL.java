/*
 * Answers a POST with the effective permissions that a proposed permission document would produce
 * on an object. The validated request body is posted to the object's newPermissions/permissionSets
 * pipeline resource, the reply is converted to a JDOM document, and the children of the first
 * found object's EffectivePermission are copied into an effectiveACL root, one element per name.
 */
package com.cymelia.docushare.avalon.elfbase.permission.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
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
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow/object")
@Path("/{handle}/elf/ACL/permissions/user/{uhandle}/newEffectiveACL")
@Documentation("documentation.xml")
public class NewEffectiveACL extends BaseObjectResource {

    private final ShadowAccess shadowAccess;
    private final PipelineResourceAccess resourceAccess;
    private final RepresentationConvert representationConvert;

    @Inject
    public NewEffectiveACL(ShadowAccess shadowAccess, PipelineResourceAccess resourceAccess,
            RepresentationConvert representationConvert) {
        this.shadowAccess = shadowAccess;
        this.resourceAccess = resourceAccess;
        this.representationConvert = representationConvert;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try {
            // The parsed body is forwarded as is; the uhandle path segment is not read by this
            // method.
            Document permissionsDoc = getValidatedEntityAsDocument(entity);
            String objHandle = (String) getRequest().getAttributes().get("handle");
            String postUrl = String.format("/object/%s/elf/ACL/newPermissions/permissionSets", objHandle);

            // The post goes through the pipeline rather than ShadowAccess, and the reply arrives
            // as a Stuple whose representation is converted to a document.
            Stuple stuple = resourceAccess.postStuple(postUrl, permissionsDoc);
            Document permissionSetResource = representationConvert.toDocument(stuple.representation);
            JDOMUtil.jdomToString(permissionSetResource);
            List<Element> permissionList = JDOMUtil.selectElements(permissionSetResource.getRootElement(),
                    "/found/objects[1]/object/EffectivePermission/*");
            Element root = new Element("effectiveACL");
            Document doc = new Document(root);
            for (Element permission : permissionList) {
                permission.getValue();
                String pName = permission.getName();
                // Copies keep the first element of each name; for posted results Read, Write, Read
                // the reply holds Read and Write.
                Object e = XPath.selectSingleNode(doc.getRootElement(), pName);
                if (e == null) {
                    doc.getRootElement().addContent(Element.class.cast(permission.clone()));
                }
            }

            return createJDOMRepresentation(MediaType.APPLICATION_XML, doc);

        } catch (JDOMException e) {
            // Only JDOMException becomes a ResourceException; other exceptions from the post or
            // conversion propagate.
            throw new ResourceException(e);
        }
    }
}
