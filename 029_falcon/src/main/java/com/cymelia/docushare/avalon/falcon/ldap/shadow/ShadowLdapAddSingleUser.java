/*
 * Handles a POST that asks the directory service to add one user from a configured LDAP server.
 * The serverName, rdn and userRole texts under the request element are trimmed and sent as an
 * addSingleUser LDAPCommand through KVServiceProcessor. The service's reply document is returned
 * to the caller unchanged.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * REST method to add a single LDAP user
 * 
 * POST: To add a user from an LDAP server
 * 
 * URL: /shadow/falcon/ldap/addUser
 * 
 * INPUT: serverName, rdn, userRole
 * 
 * OUTPUT: XML representation of status
 * 
 * AUTHENTICATION: default
 * 
 */

@BaseRoute("/shadow")
@Path("/falcon/ldap/addUser")
@Documentation("ShadowLdapAddSingleUserDocumentation.xml")
public class ShadowLdapAddSingleUser extends ShadowResource
{
    private final KVServiceProcessor kvServiceProcessor;
    private final String LDAP_SERVICE = "com.cymelia.falcon.directory.service.KVServiceImpl";

    @Inject
    public ShadowLdapAddSingleUser(final KVServiceProcessor kvServiceProcessor)
    {
        this.kvServiceProcessor = kvServiceProcessor;
    }
    
    
    /**
     * 
     * Add a single LDAP user
     * 
     * @return A representation of the command result (XML)
     * @throws ResourceException
     */
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException
    {
        // The body is validated and parsed before doPost builds the command; no checkPermission
        // call is made in this class.
        Document document = getValidatedEntityAsDocument(entity);        
        
        return createJDOMRepresentation(MediaType.APPLICATION_XML, doPost(document));
    }

    private Document doPost(Document document)
    {

        // All three children must be present under request. Each is trimmed before sending, so
        // surrounding whitespace never reaches the service.
        Element eRequest = JDOMUtil.selectElement(document, "request");

        String serverName = eRequest.getChild("serverName").getText().trim();
        String rdn = eRequest.getChild("rdn").getText().trim();
        String userRole = eRequest.getChild("userRole").getText().trim();
        
        Element eLDAPCommand = new Element("LDAPCommand");
        // The command name selects the add-user operation; the element names below, including the
        // capitalized ServerName, are the command's input.
        eLDAPCommand.setAttribute("name", "addSingleUser");
        
        eLDAPCommand.addContent(new Element("ServerName").addContent(serverName));
        eLDAPCommand.addContent(new Element("rdn").addContent(rdn));
        eLDAPCommand.addContent(new Element("userRole").addContent(userRole));

        // The reply is passed through as the response body, so its status format is defined by the
        // service, not by this class.
        return kvServiceProcessor.runCommand(LDAP_SERVICE, new Document(eLDAPCommand));
    }
}
