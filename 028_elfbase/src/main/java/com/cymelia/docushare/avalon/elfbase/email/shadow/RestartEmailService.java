/*
 * Forwards a POSTed XML body to the restart command of the email service implementation through
 * doPost, and returns the service's response untouched. The body is parsed by
 * getValidatedEntityAsDocument and its content is not inspected here.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/service/com.cymelia.docushare.emailservicefalcon.KVServiceImpl/restart")
@Documentation("documentation.xml")
public class RestartEmailService extends BaseRunCommand {

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document kvServiceDoc = getValidatedEntityAsDocument(entity);
        JDOMUtil.jdomToString(kvServiceDoc);
        Representation responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", kvServiceDoc);

        return responseRep;
    }
}
