/*
 * Reports product details at /shadow/admin/server/version as an XML document. The root is a
 * product element whose children are version, edition and build, each copied from the injected
 * ServerVersion, followed by a patches element. The patches element has one patch child for each
 * entry the ServerVersion lists.
 */
package com.cymelia.docushare.avalon.falcon.admin.server.version.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.ServerVersion;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/admin/server/version")
@Documentation("ShadowServerVersionResource.xml")
public class ShadowServerVersionResource extends ShadowResource {
    private final ServerVersion serverVersion;

    @Inject
    public ShadowServerVersionResource(final ServerVersion serverVersion) {
        this.serverVersion = serverVersion;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        // The "\n" text nodes between children only put each child on its own line in the output;
        // the data is the same without them.
        Element result = new Element("product")
            .addContent("\n")

            .addContent(new Element("version").addContent(serverVersion.getVersion()))
            .addContent("\n")

            .addContent(new Element("edition").addContent(serverVersion.getEdition()))
            .addContent("\n")

            .addContent(new Element("build").addContent(serverVersion.getBuildNumber()))
            .addContent("\n")

            .addContent(listPatches())
            .addContent("\n");

        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(result));
     }


    /**
     * If there are no patches, this returns an empty patches element rather than omitting it. Each
     * patch is followed by a newline text node added to patches itself, because addContent returns
     * the element it was called on.
     */
    private Element listPatches() {
        Element patches = new Element("patches");
        for (String patch : serverVersion.getPatches()) {
            patches.addContent(new Element("patch").addContent(patch))
            .addContent("\n");
        }
        return patches;
    }
}
