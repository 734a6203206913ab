/*
 * Lists the subsystems known to the token provider. Each key of the map returned by
 * TokenProvider.list becomes a <subSystem> element under <subSystems>. The map's values are not
 * used, and element order follows the map's key iteration order.
 */
package com.cymelia.docushare.avalon.falcon.disasterLog.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.servlet.TokenProvider;

import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/subSystems")
@Documentation("documentation.xml")
public class SubSystems extends ShadowResource {

    private final TokenProvider tokenProvider;

    @Inject
    public SubSystems(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Get("xml")
    @Override
    public Representation represent() throws ResourceException {
        // The list is fetched again on every request, so changes to the provider appear on the
        // next call.
        Map<String, String> subSystemList = tokenProvider.list();
        Element subSystems = new Element("subSystems");
        for (String subSystemValue : subSystemList.keySet()) {
            subSystems.addContent(new Element("subSystem").addContent(subSystemValue));
        }
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(subSystems));
    }
}
