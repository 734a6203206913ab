/*
 * Handles a POST by validating the XML entity and forwarding it through doPost to the named
 * service class. It parses the reply and reads its /service/runCommand/code. A code of "200"
 * returns the service reply unchanged; any other code is logged along with the reply text and
 * turned into a WebUserException.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/email/testSendConnection")
@Documentation(value="documentation.xml")
public class TestSendConnectionService extends BaseRunCommand
{
	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException, IOException, WebUserException, JDOMException
    {
        // Validate the entity as the right kind of document and obtain it
        Document emailInfoDoc = getValidatedEntityAsDocument(entity);

        // call KVFalconService to test the send connection
        Representation responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
        Document responseDoc = JDOMUtil.jdomParse(responseRep.getText());
        // The code is compared as text, so only the exact string "200" counts as success, and any
        // other value, even a different 2xx code, takes the error branch.
        Element codeEle = JDOMUtil.selectElement(responseDoc, "/service/runCommand/code");
        String code = codeEle.getText();
        if (code.equals("200"))
        {
        	return responseRep;
        }
        else
        {
    		// Logs the reply code and the service reply before raising a user-facing error.
    		logger.error(String.format("Send connection test returned code %s.", code));
    		logger.error(responseRep.getText());
            throw new WebUserException(String.format("Error %s.", "testing sending connection"));
        }
    }
}
