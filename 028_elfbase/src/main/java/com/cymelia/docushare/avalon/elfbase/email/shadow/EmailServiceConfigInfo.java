/*
 * Read-only route that asks the email service for one configuration item. The {param} path segment
 * is wrapped as <getConfigInfo><param>…</param></getConfigInfo> and posted through doPost to the
 * email service implementation. The response's /service/runCommand/code decides the outcome. Code
 * "200" returns the service response unchanged. Any other code logs both the request and the
 * response, then fails with a WebUserException.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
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
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/emailService/configInfo/{param}")
@Documentation("documentation.xml")
public class EmailServiceConfigInfo extends BaseRunCommand {

   @Inject
   private RepresentationConvert representationConvert;
    
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon"); 

    @Get("xml")
    public Representation represent() throws IOException, ResourceException, JDOMException {
        
        // Taken from the route exactly as given and passed to the service without any check here.
        String param = (String) getRequest().getAttributes().get("param");
        
        Element paramEle = new Element("param");
        paramEle.addContent(param);
        
        
        Element getConfigInfoEle = new Element("getConfigInfo");
        getConfigInfoEle.addContent(paramEle);
        
        Document configInfoDoc = new Document(getConfigInfoEle);
        
        Representation responseRep = doPost("com.cymelia.docushare.emailservicefalcon.KVServiceImpl", configInfoDoc);

        //Parse xml response, and get info
        Document responseDoc = representationConvert.toDocument(responseRep);
        
       
        Element codeEle = JDOMUtil.selectElement(responseDoc, "/service/runCommand/code" );
        String code = codeEle.getText();
        // Compared as text, so only the exact string "200" counts as success.
        if (!code.equals("200"))
        {
          logger.error(JDOMUtil.jdomToString(configInfoDoc));
          logger.error(responseRep.getText());
          // The user sees only "Error getting configuration information."; the detail is in the
          // two documents logged above.
          throw new WebUserException(String.format(ElfBaseEmailConstants.GENERIC_ERROR, ElfBaseEmailConstants.GETCONFIGINFO_ACTION));
        }
            

        return responseRep;
    }
}
