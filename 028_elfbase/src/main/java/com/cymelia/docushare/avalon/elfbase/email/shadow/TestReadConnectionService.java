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

/**
 * Forwards a read-connection test request to the KV service and passes its reply through only when
 * it reports code 200.
 */
@BaseRoute("/shadow")
@Path("/elf/email/testReadConnection")
@Documentation(value="documentation.xml")
public class TestReadConnectionService extends BaseRunCommand
{
	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException, IOException, WebUserException, JDOMException
    {
        // Validate the entity as the right kind of document and obtain it
        Document emailInfoDoc = getValidatedEntityAsDocument(entity);
        JDOMUtil.jdomToString(emailInfoDoc);

        // call KVFalconService to test the read connection
        Representation responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", emailInfoDoc);
        Document responseDoc = JDOMUtil.jdomParse(responseRep.getText());
        // The reply must contain /service/runCommand/code; any other code, including a non-200
        // success code, is treated as failure.
        Element codeEle = JDOMUtil.selectElement(responseDoc, "/service/runCommand/code");
        String code = codeEle.getText();
        if (code.equals("200"))
        {
        	return responseRep;
        }
        else
        {
    		// The reply code and the reply are logged so a failed test can be traced, then a
    		// user-facing error is raised.
    		logger.error(String.format("Read connection test returned code %s.", code));
    		logger.error(responseRep.getText());
            throw new WebUserException(String.format("Error %s.", "testing reading connection"));
        }
    }
}
