/*
 * Exposes a debug endpoint. On GET it reports in XML whether the debug jar flag is set. On POST it
 * asks the injected ConfigMaster to refresh its configuration, then answers with an ok status and
 * the same flag. Both responses use a refresh root element, and getDebugJarElement builds the flag
 * element fresh for each response.
 */
package com.cymelia.docushare.avalon.debug.refresh.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.features.DebugJar;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/refreshConfigs")
@Documentation("RefreshConfigsDocumentation.xml")
public class ShadowRefreshConfigsResource extends ShadowResource {

    private static final Logger logger = Logger
            .getLogger("com.cymelia.docushare.shadow");

    private final DebugJar debugJar;

    private final ConfigMaster configMaster;

    @Inject
    public ShadowRefreshConfigsResource(ConfigMaster configMaster,
            DebugJar debugJar) {
        super();
        this.debugJar = debugJar;
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(
                new Element("refresh").addContent(getDebugJarElement())));
    }

    private Element getDebugJarElement() {
        // The flag is written as the text true or false, as in <debugJar>true</debugJar>.
        return new Element("debugJar").addContent(debugJar.isDebugJar()
                ? "true"
                : "false");
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity)
            throws ResourceException {
        // The message is logged only when info level is enabled for the shared shadow logger.
        if (logger.isInfoEnabled()) {
            logger.info("ShadowRefreshResource: refreshing");
        }
        // refresh runs before the response is built, so the ok status is returned only if refresh
        // completes without throwing. An exception skips the response.
        configMaster.refresh();
        return new JDomRepresentation(MediaType.APPLICATION_XML, new Document(
                new Element("refresh").addContent(new Element("status")
                        .addContent("ok")).addContent(getDebugJarElement())));
    }

}
