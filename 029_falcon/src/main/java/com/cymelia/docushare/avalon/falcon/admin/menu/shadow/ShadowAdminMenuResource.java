/*
 * Serves the administration menu as an XML document at /shadow/admin/menu. On GET it asks the
 * injected AdminMenuBuilder for the menu element and makes that element the root of a new JDOM
 * Document. It then returns the document as application/xml through the ShadowResource base class.
 */
package com.cymelia.docushare.avalon.falcon.admin.menu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.admin.menu.AdminMenuBuilder;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/admin/menu")
@Documentation("ShadowAdminMenuResource.xml")
public class ShadowAdminMenuResource extends ShadowResource {
    private final AdminMenuBuilder adminMenuBuilder;

    @Inject
    public ShadowAdminMenuResource(final AdminMenuBuilder adminMenuBuilder) {
        this.adminMenuBuilder = adminMenuBuilder;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        Document result = getAdminMenu();
        return createJDOMRepresentation(MediaType.APPLICATION_XML, result);
    }

    /**
     * Any exception from the builder, checked or not, is rethrown as a ResourceException, so the
     * framework answers with an error status rather than a partial document.
     */
    private Document getAdminMenu() {
        Element menu = null;
        try { 
            menu = adminMenuBuilder.getAdminMenu();
        } catch (Exception e) {
            throw new ResourceException(e);
        }
        return new Document().addContent(menu);
    }
}
