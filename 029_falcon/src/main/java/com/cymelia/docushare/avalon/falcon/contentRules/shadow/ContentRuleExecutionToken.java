/*
 * Serves GET requests under /shadow/falcon/contentRules/executionToken with an XML body of the
 * form response/token, where the token text comes from the injected ContentRuleEventToken.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleEventToken;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/contentRules/executionToken")
@Documentation("documentation.xml")
public class ContentRuleExecutionToken extends ShadowResource
{
  @Inject
  private ContentRuleEventToken contentRuleEventToken;
  
  @Get("xml")
  public Representation represent() throws ResourceException
  {

    Element root = new Element("response");

    Element token = new Element("token");
    token.addContent(getOwnerAccessToken());
    root.addContent(token);

    return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
  }
  
  private String getOwnerAccessToken()
  {
    try
    {
         String token =  contentRuleEventToken.getToken();
       // A null token is sent as an empty token element rather than failing the request.
       if (token == null)
         return "";
       return token;
 
    }
    catch (Exception e)
    {
      // Any exception while fetching the token becomes an internal-server-error ResourceException
      // with the cause attached.
      throw new ResourceException(Status.SERVER_ERROR_INTERNAL, "unable to create access token.", e);
    }
  }
}
